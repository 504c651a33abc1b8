/*
 * Plays client-side sound cues when the local player is near a telepad. At the end of each client
 * tick, nearestPad scans a box around the player for a pad block entity. Going from no pad to a
 * pad plays a one-shot enter sound at the player. While that pad reports charging through
 * TelepadClientFx, a second sound plays at the pad. The static fields wasInZone and lastPad carry
 * state between ticks, so each cue fires on a change rather than on every tick.
 */
package com.brarilin.missions.pad;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Lightweight client audio: enter cue + charging cue when a nearby pad is arming. */
@Mod.EventBusSubscriber(modid = TelepadRegistry.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TelepadClientAudio {

    private TelepadClientAudio() {}

    private static boolean wasInZone = false;
    private static BlockPos lastPad = null;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Client ticks fire in two phases, and only END is handled, so this logic runs once per
        // tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Level and player are null until a world is joined, and everything below dereferences
        // both.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        TelepadBlockEntity pad = nearestPad(mc);
        boolean inZone = pad != null;

        if (inZone && !wasInZone) {
            // Enter cue
            mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 0.25f, 1.65f, false);
        }

        // Charging cue while arming
        if (inZone && TelepadClientFx.isCharging(pad.m_58899_())) {
            // lastPad is cleared only when the player leaves the zone. A given pad's charging cue
            // therefore plays once until the player walks away or a different pad starts charging.
            if (lastPad == null || !lastPad.equals(pad.m_58899_())) {
                lastPad = pad.m_58899_();
                // play a short "charging" sfx at the pad once per pad while arming
                mc.f_91073_.m_245747_(pad.m_58899_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.6f, 1.25f, false);
            }
        } else if (!inZone) {
            lastPad = null;
        }

        wasInZone = inZone;
    }

    private static TelepadBlockEntity nearestPad(Minecraft mc) {
        BlockPos base = mc.f_91074_.m_20183_();
        // A pad counts only if its m_123331_ value from the player's block is below 9.0. Because
        // the comparison is strict, a tie keeps the first pad found in loop order.
        double best = 9.0;
        TelepadBlockEntity nearest = null;

        // Scans 7 by 5 by 7 = 245 block positions every tick, with a narrower vertical range.
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = -2; dy <= 2; dy++)
                for (int dz = -3; dz <= 3; dz++) {
                    BlockPos pos = base.m_7918_(dx, dy, dz);
                    BlockEntity be = mc.f_91073_.m_7702_(pos);
                    if (be instanceof TelepadBlockEntity t) {
                        double d = pos.m_123331_(base);
                        if (d < best) { best = d; nearest = t; }
                    }
                }
        return nearest;
    }
}
