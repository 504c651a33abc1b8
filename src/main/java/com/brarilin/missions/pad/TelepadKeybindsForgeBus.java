/*
 * Handles presses of the USE key on each client tick: it finds a telepad block entity under the
 * player or, failing that, in the block the player looks at within 4.0 reach, plays the charge
 * effect at that pad, and sends a PadUseC2S packet to the server.
 */
package com.brarilin.missions.pad;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jjk_mission_system", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
final class TelepadKeybindsForgeBus {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Client ticks fire in both START and END phases; filtering to END keeps each press from
        // being handled twice per tick.
        if (e.phase != TickEvent.Phase.END) return;

        // Keybind press triggers charge VFX (looking at/standing on pad)
        while (TelepadKeybindsModBus.USE.m_90859_()) {
            var p = Minecraft.m_91087_().f_91074_;
            var lvl = Minecraft.m_91087_().f_91073_;
            // Without a player or level loaded, the method exits before any lookup or packet.
            if (p == null || lvl == null) return;

            // try standing-on
            TelepadBlockEntity pad = null;
            BlockEntity be = lvl.m_7702_(p.m_20183_());
            if (be instanceof TelepadBlockEntity t) pad = t;

            // Standing on a pad takes priority, so the ray is cast only when no pad is at the
            // player's own block position.
            if (pad == null) {
                // try looking at
                var hit = p.m_19907_(4.0D, 0.0F, false);
                if (hit instanceof BlockHitResult bhr) {
                    BlockEntity be2 = lvl.m_7702_(bhr.m_82425_());
                    if (be2 instanceof TelepadBlockEntity t2) pad = t2;
                }
            }
            if (pad != null) TelepadClientFx.triggerCharge(pad.m_58899_());

            // ask server to use the pad; sneaking selects the alternate action
            boolean alt = p.m_6144_();
            // Sent whether or not a pad was found locally, so only the visual effect depends on
            // the client lookup; the byte is 1 when sneaking and 0 otherwise.
            TelepadNetwork.CHANNEL.sendToServer(new PadUseC2S((byte)(alt ? 1 : 0)));
        }
    }
}
