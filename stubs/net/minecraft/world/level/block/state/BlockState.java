// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState (not the real class).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The single state of a block (the stand-in has no block properties); compared by identity. */
public class BlockState {
    private final Block block;

    /** Extra: made once per block by {@link Block}. */
    public BlockState(Block block) {
        this.block = block;
    }

    /** getBlock */
    public Block m_60734_() { return block; }

    /** isAir */
    public boolean m_60795_() { return block.getProperties().air; }

    /** canBeReplaced */
    public boolean m_247087_() { return block.getProperties().replaceable; }

    /** getCollisionShape: a full cube for colliding blocks, else empty. */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        // Full cube or empty; real blocks use their own shapes.
        return block.getProperties().collides ? Shapes.block() : Shapes.empty();
    }

    @Override
    public String toString() { return "Block{" + block.idString() + "}"; }
}
