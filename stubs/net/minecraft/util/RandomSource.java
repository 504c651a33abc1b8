// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource (not the real class).
package net.minecraft.util;

import java.util.Random;

/** Source of random numbers. */
public interface RandomSource {
    /** nextFloat in [0, 1). */
    float m_188501_();

    /** Extra: a source backed by java.util.Random. */
    static RandomSource create() {
        Random random = new Random();
        return random::nextFloat;
    }
}
