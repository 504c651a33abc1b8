// Stand-in for Forge 1.20.1's net.minecraftforge.event.server.ServerAboutToStartEvent (not the real class).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted before the server's levels fire their load events. */
public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
