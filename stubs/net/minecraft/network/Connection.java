// Stand-in for Minecraft 1.20.1's net.minecraft.network.Connection (not the real class).
package net.minecraft.network;

/** A network connection; only used as a parameter type here. */
public class Connection {
    public Connection() {
    }
}
