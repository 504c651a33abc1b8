// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block (not the real class).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of block, with exactly one state. */
public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this);
    }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    /** asItem: the block's item, AIR if it has none. */
    @Override
    public Item m_5456_() { return BlockItem.BY_BLOCK.getOrDefault(this, Items.AIR); }

    /** dropResources: drops the block's item (if any) as an item entity at the block's centre. */
    public static void m_49950_(BlockState state, Level level, BlockPos pos) {
        // Drops exactly the block's own item at its centre; the real method rolls the block's loot
        // table and scatters the drops.
        Item item = state.m_60734_().m_5456_();
        if (item == Items.AIR || level.f_46443_) return;
        level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                new ItemStack(item)));
    }

    /** Extra: the registry id text, or "unregistered". */
    public String idString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "unregistered" : id.toString();
    }

    @Override
    public String toString() { return "Block{" + idString() + "}"; }
}
