/*
 * Carries the KOTH HUD target (visibility, target x/z, radius, seconds left) from server to
 * client. `encode` and `decode` move the fields in one fixed order, and `handle` copies them into
 * `KothHudState` on the client's main thread.
 */
package com.brarilin.missions.koth.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class KothHudS2CPacket {
    public final boolean show;
    public final double targetX, targetZ;
    public final float radius;
    public final int secondsRemaining;

    public KothHudS2CPacket(boolean show, double x, double z, float r, int sec) {
        this.show = show; this.targetX = x; this.targetZ = z; this.radius = r; this.secondsRemaining = sec;
    }

    /**
     * Layout is a boolean byte, two 8-byte doubles, a 4-byte float and a 4-byte int, 25 bytes in
     * all; `decode` must read in exactly this order.
     */
    public static void encode(KothHudS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.show);
        buf.writeDouble(msg.targetX);
        buf.writeDouble(msg.targetZ);
        buf.writeFloat(msg.radius);
        buf.writeInt(msg.secondsRemaining);
    }

    public static KothHudS2CPacket decode(FriendlyByteBuf buf) {
        boolean show = buf.readBoolean();
        double x = buf.readDouble();
        double z = buf.readDouble();
        float r = buf.readFloat();
        int sec = buf.readInt();
        return new KothHudS2CPacket(show, x, z, r, sec);
    }

    public static void handle(KothHudS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                KothHudState.set(msg.show, msg.targetX, msg.targetZ, msg.radius, msg.secondsRemaining)
        );
        // Marked handled at once; the state write itself happens later, in the queued task.
        ctx.get().setPacketHandled(true);
    }
}
