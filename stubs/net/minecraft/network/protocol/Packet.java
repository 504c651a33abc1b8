// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.Packet (not the real class).
package net.minecraft.network.protocol;

/** A packet for listener type T; the stand-in packets are plain records of their contents. */
public interface Packet<T> {
}
