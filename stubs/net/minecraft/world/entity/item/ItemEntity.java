// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity (not the real class).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped item stack lying in the level. */
public class ItemEntity extends Entity {
    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        // Unlike the real one, this starts with no random initial motion.
        m_6034_(x, y, z);
        this.item = item;
    }
}
