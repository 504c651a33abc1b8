// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor (not the real class).
package net.minecraft.world.level;

/** A level as seen by events (the object is the real Level). */
public interface LevelAccessor extends BlockGetter {
}
