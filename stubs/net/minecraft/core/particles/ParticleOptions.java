// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleOptions (not the real class).
package net.minecraft.core.particles;

/** Marker for anything that describes a particle to spawn. */
public interface ParticleOptions {
}
