// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.DustParticleOptions (not the real class).
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Coloured dust particle: RGB colour (0..1 each) and size. */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
}
