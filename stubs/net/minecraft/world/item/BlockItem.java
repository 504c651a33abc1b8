// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BlockItem (not the real class).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;

/** The item form of a block. */
public class BlockItem extends Item {
    /** Extra: block -> its item, filled as block items are made. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }
}
