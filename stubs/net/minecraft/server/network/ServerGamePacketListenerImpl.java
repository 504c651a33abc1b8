// Stand-in for Minecraft 1.20.1's net.minecraft.server.network.ServerGamePacketListenerImpl (not the real class).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's server-side connection; records what is sent. */
public class ServerGamePacketListenerImpl {
    /** player */
    public final ServerPlayer f_9743_;
    /** Extra: every packet sent, in order. */
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** send: recorded. */
    public void m_9829_(Packet<?> packet) { sent.add(packet); }
}
