// Stand-in for Forge 1.20.1's net.minecraftforge.network.simple.SimpleChannel (not the real class).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalNetwork;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of indexed messages. Delivery goes over {@link LocalNetwork}: each message is really encoded into a
 * FriendlyByteBuf, decoded from it and handed to the registered handler on the receiving side.
 */
public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                              Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    /** Extra: use NetworkRegistry.newSimpleChannel. */
    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    /** Registers (or, for the same id, replaces) a message type. */
    public synchronized <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                                 Function<FriendlyByteBuf, M> decoder,
                                                 BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                                 Optional<NetworkDirection> direction) {
        Message<M> message = new Message<>(index, type, encoder, decoder, handler, direction);
        Message<?> old = byId.put(index, message);
        if (old != null) byType.remove(old.type());
        byType.put(type, message);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Server -> client. Only the local client's player receives anything; for other players the message is dropped. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Object receiver = target.getArgument();
        if (target.getDistributor() == PacketDistributor.PLAYER && receiver != null && receiver == LocalNetwork.clientPlayer) {
            deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
        } else {
            // Forge would send this to that player's connection.
            encode(lookup(message), message); // still encoded, as the real channel would
        }
    }

    /** Client -> server, through the local client's connection. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = LocalNetwork.clientPlayer;
        if (sender == null) throw new IllegalStateException("no client connection");
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    @SuppressWarnings("unchecked")
    private synchronized <M> Message<M> lookup(M message) {
        Message<?> m = byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        return (Message<M>) m;
    }

    private static <M> FriendlyByteBuf encode(Message<M> m, M message) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        m.encoder().accept(message, buf);
        return buf;
    }

    /**
     * The handler runs at once on the sending thread, unlike Forge, where the receiving side
     * handles it later on its network thread.
     */
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Message<M> m = lookup(message);
        FriendlyByteBuf buf = encode(m, message);
        // A message registered for one direction is ignored (real Forge: logged and dropped) when it arrives the other way.
        if (m.direction().isPresent() && m.direction().get() != context.getDirection()) return;
        M received = m.decoder().apply(buf);
        m.handler().accept(received, () -> context);
    }

    /** Fluent registration of one message type. */
    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs inside enqueueWork (main thread); the packet is then marked handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.registerMessage(id, type, encoder, decoder, consumer, Optional.ofNullable(direction));
        }
    }
}
