/*
 * Registers TelepadRenderer as the client-side renderer for the telepad block entity type when the
 * mod bus fires its renderer registration event; the private constructor prevents instances.
 */
package com.brarilin.missions.pad;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "jjk_mission_system", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TelepadClient {
    @SubscribeEvent
    public static void registerBER(EntityRenderersEvent.RegisterRenderers e) {
        e.registerBlockEntityRenderer(
                TelepadRegistry.TELEPAD_BE.get(),
                TelepadRenderer::new
        );
    }

    private TelepadClient() {}
}
