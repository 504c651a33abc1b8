/*
 * Declares the USE key mapping, bound to R by default under the jjkmissions category, and
 * registers it on the mod bus.
 */
package com.brarilin.missions.pad;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

// This registers the key
@Mod.EventBusSubscriber(modid = "jjk_mission_system", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
final class TelepadKeybindsModBus {
    /**
     * Shared static instance, so the Forge-bus tick handler polls this same registered mapping.
     */
    static final KeyMapping USE = new KeyMapping(
            "key.jjk.telepad.use",
            GLFW.GLFW_KEY_R,
            "key.categories.jjkmissions"
    );

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent e) {
        e.register(USE);
    }
}
