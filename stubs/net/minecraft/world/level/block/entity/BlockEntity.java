// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity (not the real class).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data attached to a block position, with Forge's load/sync hooks. */
public class BlockEntity {
    /** level: null until placed. */
    @Nullable
    protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    private final BlockEntityType<?> type;
    private BlockState blockState;
    /**
     * setChanged only sets this flag, unlike the real method, which also tells the level so the
     * chunk gets saved.
     */
    private boolean changed;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** setChanged: marks the block entity as needing a save. */
    public void m_6596_() { changed = true; }

    /** getBlockPos */
    public BlockPos m_58899_() { return f_58858_; }

    /** getBlockState */
    public BlockState m_58900_() { return blockState; }

    /** getType */
    public BlockEntityType<?> m_58903_() { return type; }

    /** getLevel */
    @Nullable
    public Level m_58904_() { return f_58857_; }

    /** Extra: setLevel (done by the level when the block entity is placed or loaded). */
    public void setLevel(@Nullable Level level) { this.f_58857_ = level; }

    /** Extra. */
    public boolean isRemoved() { return removed; }

    /** Extra: setRemoved. */
    public void setRemoved() { removed = true; }

    /** saveAdditional: subclasses write their fields. */
    protected void m_183515_(CompoundTag tag) {
    }

    /** load: subclasses read their fields. */
    public void m_142466_(CompoundTag tag) {
    }

    /** Extra: saveWithoutMetadata = a fresh compound filled by {@link #m_183515_}. */
    public CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** getUpdateTag: empty by default. */
    public CompoundTag m_5995_() { return new CompoundTag(); }

    /** getUpdatePacket: none by default. */
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() { return null; }

    /** Forge onLoad: called once the block entity is in a loaded level. */
    public void onLoad() {
    }

    /** Forge handleUpdateTag: the client received the update tag. */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }

    /** Forge onDataPacket: the client received the update packet. */
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) m_142466_(tag);
    }
}
