// Stand-in for Forge 1.20.1's net.minecraftforge.server.ServerLifecycleHooks (not the real class).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** Knows the running server (set by the host). */
public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Extra (host). */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
