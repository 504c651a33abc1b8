// Stand-in for Minecraft 1.20.1's net.minecraft.core.BlockPos (not the real class).
package net.minecraft.core;

/** Immutable block position. */
public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** Extra: the block containing the given point (coordinates floored). */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        if (dx == 0 && dy == 0 && dz == 0) return this;
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }

    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }

    public BlockPos m_7949_() { return this; }

    /** Packs x (26 bits), z (26 bits) and y (12 bits) into one long; injective within world limits. */
    public long m_121878_() {
        return ((long) m_123341_() & 0x3FFFFFFL) << 38
                | ((long) m_123343_() & 0x3FFFFFFL) << 12
                | ((long) m_123342_() & 0xFFFL);
    }
}
