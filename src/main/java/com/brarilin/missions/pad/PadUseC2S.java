/*
 * Carries one action byte from client to server, written by encode and read back by decode. handle
 * queues work that picks a telepad block entity and passes it the action. The queued work looks
 * for a pad at two positions near the player first, then along a 5.0 reach hit test, and otherwise
 * tells the player to stand on or look at one. After the action it calls syncLabelNow on the same
 * pad.
 */
package com.brarilin.missions.pad;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkEvent;

/** Client -> Server: player used an action on the targeted telepad. */
public final class PadUseC2S {

    private final byte action;

    public PadUseC2S(byte action) { this.action = action; }

    public static void encode(PadUseC2S m, FriendlyByteBuf buf) { buf.writeByte(m.action); }
    public static PadUseC2S decode(FriendlyByteBuf buf) { return new PadUseC2S(buf.readByte()); }

    public static void handle(PadUseC2S m, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The lookup and the action run inside the queued task, not directly in the network
        // handler.
        ctx.enqueueWork(() -> {
            ServerPlayer p = ctx.getSender();
            // With no sender there is no player to act for, so nothing happens.
            if (p == null) return;

            ServerLevel level = p.m_284548_();
            TelepadBlockEntity be = null;

            // Standing on a pad?
            BlockEntity beAtFeet = level.m_7702_(p.m_20183_());
            // The feet position is checked before the block below, so a pad at the feet wins when
            // both hold one.
            if (beAtFeet instanceof TelepadBlockEntity padBe) be = padBe;
            else if (level.m_7702_(p.m_20183_().m_7495_()) instanceof TelepadBlockEntity padBe) be = padBe;

            // Otherwise look at a pad within reach
            if (be == null) {
                HitResult hr = p.m_19907_(5.0, 0.0f, false);
                // The type check drops hit results that did not land on a block, even when they
                // are BlockHitResult instances.
                if (hr instanceof BlockHitResult bhr && hr.m_6662_() == HitResult.Type.BLOCK) {
                    BlockEntity looked = level.m_7702_(bhr.m_82425_());
                    if (looked instanceof TelepadBlockEntity padBe) be = padBe;
                }
            }

            if (be == null) {
                p.m_5661_(Component.m_237113_("Stand on or look at a telepad."), true);
                return;
            }

            be.handleAction(p, m.action);
            // This runs after handleAction, so whatever it sends reflects the action just applied.
            be.syncLabelNow();
        });
        // The packet is marked handled right away, before the queued task has run.
        ctx.setPacketHandled(true);
    }
}
