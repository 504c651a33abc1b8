/*
 * Sends the KOTH scoreboard to the client: visibility, the points needed to win, each side's score
 * and how many of each side stand in the zone. `handle` copies these into `KothScoreState`.
 */
package com.brarilin.missions.koth.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class KothScoreS2CPacket {
    public final boolean show;
    public final int pointsToWin;
    public final double sorcererScore, curseScore;
    public final int sorcererInZone, curseInZone;

    public KothScoreS2CPacket(boolean show, int pointsToWin, double sScore, double cScore, int sIn, int cIn) {
        this.show = show; this.pointsToWin = pointsToWin;
        this.sorcererScore = sScore; this.curseScore = cScore;
        this.sorcererInZone = sIn; this.curseInZone = cIn;
    }

    /**
     * Wire order is boolean, int, two doubles, two ints, 29 bytes. `decode` mirrors it field for
     * field, and reordering either side corrupts every value after the change.
     */
    public static void encode(KothScoreS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.show);
        buf.writeInt(msg.pointsToWin);
        buf.writeDouble(msg.sorcererScore);
        buf.writeDouble(msg.curseScore);
        buf.writeInt(msg.sorcererInZone);
        buf.writeInt(msg.curseInZone);
    }

    public static KothScoreS2CPacket decode(FriendlyByteBuf buf) {
        boolean show = buf.readBoolean();
        int ptw = buf.readInt();
        double sScore = buf.readDouble();
        double cScore = buf.readDouble();
        int sIn = buf.readInt();
        int cIn = buf.readInt();
        return new KothScoreS2CPacket(show, ptw, sScore, cScore, sIn, cIn);
    }

    public static void handle(KothScoreS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued so that `KothScoreState` is written on the client's main thread, not the network
        // thread.
        ctx.get().enqueueWork(() ->
                KothScoreState.set(msg.show, msg.pointsToWin, msg.sorcererScore, msg.curseScore, msg.sorcererInZone, msg.curseInZone)
        );
        ctx.get().setPacketHandled(true);
    }
}
