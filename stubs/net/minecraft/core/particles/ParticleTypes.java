// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleTypes (not the real class).
package net.minecraft.core.particles;

/** Particle type constants. */
public final class ParticleTypes {
    /** HAPPY_VILLAGER */
    public static final SimpleParticleType f_123748_ = new SimpleParticleType("minecraft:happy_villager");

    private ParticleTypes() {
    }
}
