// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket (not the real class).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title fade-in / stay / fade-out times in ticks. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<ClientGamePacketListener> {
}
