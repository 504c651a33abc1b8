// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntityType (not the real class).
package net.minecraft.world.level.block.entity;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block entity: its factory and the blocks it may sit on. */
public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /** Extra: plain constructor (normally built with {@link Builder}). */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    /** Extra: create a new block entity of this type. */
    @Nullable
    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    /** Makes a block entity for a position and state. */
    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    /** Collects a factory and its blocks. */
    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        /** of */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            // Set.of throws on a repeated or null block, whereas the real builder copies into an
            // ImmutableSet, which drops repeats.
            return new Builder<>(factory, Set.of(blocks));
        }

        /** build (the data-fixer type is ignored) */
        public BlockEntityType<T> m_58966_(@Nullable com.mojang.datafixers.types.Type<?> dataType) {
            return new BlockEntityType<>(factory, validBlocks);
        }
    }
}
