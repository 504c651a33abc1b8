// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.BlockHitResult (not the real class).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A ray cast that hit (or, for {@link #miss}, stopped near) a block. */
public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final boolean miss;

    /** Extra: a hit on the block at {@code pos}. */
    public BlockHitResult(Vec3 location, BlockPos pos) {
        this(location, pos, false);
    }

    private BlockHitResult(Vec3 location, BlockPos pos, boolean miss) {
        super(location);
        this.pos = pos;
        this.miss = miss;
    }

    /** Extra: a miss ending at {@code location}. */
    public static BlockHitResult miss(Vec3 location, BlockPos pos) {
        // Takes no Direction, unlike the real miss.
        return new BlockHitResult(location, pos, true);
    }

    /** getBlockPos */
    public BlockPos m_82425_() {
        return pos;
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
