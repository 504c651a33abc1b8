// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.SimpleParticleType (not the real class).
package net.minecraft.core.particles;

/** A particle type without parameters, identified by its name. */
public class SimpleParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
