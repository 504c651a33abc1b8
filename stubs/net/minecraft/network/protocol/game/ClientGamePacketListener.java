// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientGamePacketListener (not the real class).
package net.minecraft.network.protocol.game;

/** The client side of the game protocol; only used as a type parameter. */
public interface ClientGamePacketListener {
}
