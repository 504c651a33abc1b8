// Stand-in for Forge 1.20.1's net.minecraftforge.network.NetworkEvent (not the real class).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Network events; only the handler Context is used. */
public class NetworkEvent {
    private NetworkEvent() {
    }

    /** What a message handler gets: the direction, the sender (server side) and a way to run work on the main thread. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** Extra (channel/host). sender is null on the client side. */
        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The sending player for client -> server messages; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Extra. */
        public NetworkDirection getDirection() {
            return direction;
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

        /**
         * Runs work on the receiving side's main thread: on the server via the server's task queue (at once, as
         * a task, when already on the server thread); on the client inline (single-threaded stand-in).
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            MinecraftServer server = LocalNetwork.server;
            if (direction == NetworkDirection.PLAY_TO_SERVER && server != null) {
                if (Thread.currentThread() == server.serverThread) {
                    server.runTask(work);
                    return CompletableFuture.completedFuture(null);
                }
                CompletableFuture<Void> done = new CompletableFuture<>();
                server.execute(() -> {
                    try {
                        work.run();
                        done.complete(null);
                    } catch (RuntimeException | Error e) {
                        done.completeExceptionally(e);
                        throw e;
                    }
                });
                return done;
            }
            // Runs at once on the calling thread, unlike Forge, which queues it for the client
            // main thread.
            work.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
