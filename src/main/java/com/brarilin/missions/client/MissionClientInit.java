/*
 * On the client's mod bus, registers an overlay named mission_compass above all others, whose
 * callback reorders its arguments to pass graphics, width, height and partial tick to
 * MissionCompassHUD.render.
 */
package com.brarilin.missions.client;

import com.brarilin.missions.net.MissionCompassHUD;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MissionClientInit {

    @SubscribeEvent
    public static void overlays(RegisterGuiOverlaysEvent e) {
        e.registerAboveAll("mission_compass", (gui, gg, partialTick, w, h) ->
                MissionCompassHUD.render(gg, w, h, partialTick));
    }

}
