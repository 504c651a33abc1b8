// Stand-in helper (no real Forge counterpart): the in-process "connection" between the one server and the local client.
package net.minecraftforge.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Set by the host: the running server and the server-side player of the local client (null when there is no client). */
public final class LocalNetwork {
    public static MinecraftServer server;
    public static ServerPlayer clientPlayer;

    private LocalNetwork() {
    }
}
