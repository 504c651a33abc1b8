// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.TooltipFlag (not the real class).
package net.minecraft.world.item;

/** Whether advanced tooltips (F3+H) are on. */
public interface TooltipFlag {
}
