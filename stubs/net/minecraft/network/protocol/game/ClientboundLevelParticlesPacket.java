// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket (not the real class).
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

/** Tells a client to show particles. */
public record ClientboundLevelParticlesPacket(ParticleOptions particle, boolean overrideLimiter,
                                              double x, double y, double z,
                                              float xDist, float yDist, float zDist,
                                              float maxSpeed, int count)
        implements Packet<ClientGamePacketListener> {
}
