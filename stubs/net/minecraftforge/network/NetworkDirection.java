// Stand-in for Forge 1.20.1's net.minecraftforge.network.NetworkDirection (not the real class).
package net.minecraftforge.network;

/** Which way a play packet travels. */
public enum NetworkDirection {
    /**
     * Forge also has login directions.
     */
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
