// Stand-in for Forge 1.20.1's net.minecraftforge.event.server.ServerStoppingEvent (not the real class).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted when the server begins to stop, before the final save. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
