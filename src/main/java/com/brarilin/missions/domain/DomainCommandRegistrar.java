/*
 * Each time the Forge bus fires RegisterCommandsEvent, hands its dispatcher to
 * DomainCommands.register, so the domain command tree is added at every command registration.
 */
package com.brarilin.missions.domain;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DomainCommandRegistrar {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent e) {
        DomainCommands.register(e.getDispatcher());
    }
}
