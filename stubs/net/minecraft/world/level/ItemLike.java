// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ItemLike (not the real class).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that has an item form (items and blocks). */
public interface ItemLike {
    /** asItem */
    Item m_5456_();
}
