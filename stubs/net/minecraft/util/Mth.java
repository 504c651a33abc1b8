// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth (not the real class).
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
    private Mth() {
    }

    /** floor */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** clamp */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** sin */
    public static float m_14031_(float value) {
        // This is exact; the real helper reads a lookup table, so results can differ slightly.
        return (float) Math.sin(value);
    }
}
