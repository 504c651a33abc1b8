/*
 * Binds the R key to telepad use on the client and forwards each press to the server. ModBus
 * registers the USE mapping when key mappings are registered. ForgeBus checks it once per client
 * tick and locates a pad the player looks at or stands on. It then sends a PadUseC2S carrying an
 * action byte. Without a pad it shows a message and sends nothing.
 */
package com.brarilin.missions.pad;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/** Client keybinds: R to use pad; Shift selects the alternate action. */
final class TelepadKeybinds {

    /**
     * The translation keys name the mapping and its category in the controls screen; R is only the
     * default.
     */
    static final KeyMapping USE = new KeyMapping("key.jjk.telepad.use", GLFW.GLFW_KEY_R, "key.categories.jjk");

    @Mod.EventBusSubscriber(modid = TelepadRegistry.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    static final class ModBus {

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent e) {
            e.register(USE);
        }
    }

    @Mod.EventBusSubscriber(modid = TelepadRegistry.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    static final class ForgeBus {

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent e) {
            if (e.phase != TickEvent.Phase.END) return;
            var mc = Minecraft.m_91087_();
            var p = mc.f_91074_;
            var level = mc.f_91073_;
            if (p == null || level == null) return;

            if (!USE.m_90859_()) return; // only fire on actual press event
            byte action = (byte)(p.m_6144_() ? 1 : 0); // 1 when sneaking, otherwise 0

            // Requires looking at a pad, or standing on/in one.
            var pad = findPadClient(level, p);
            if (pad == null) {
                // The second argument is true, so the message goes through the player's overlay
                // form of m_5661_ rather than as a plain call with false.
                p.m_5661_(Component.m_237113_("Look at a telepad to use it."), true);
                return;
            }
            // Ensure the network is available on client for sending
            TelepadNetwork.register();
            // Only the action byte travels; the pad found above just decides whether anything is
            // sent.
            TelepadNetwork.CHANNEL.sendToServer(new PadUseC2S(action));
        }

        /**
         * Tries, in order, the block hit by a pick with reach 5, then the player's own block, then
         * the block below it. It returns the first pad found, so a pad being looked at wins over
         * one underfoot.
         */
        private static TelepadBlockEntity findPadClient(Level lvl, LocalPlayer p) {
            var res = p.m_19907_(5, 0, false);
            if (res instanceof BlockHitResult bhr && res.m_6662_() == HitResult.Type.BLOCK) {
                var be = lvl.m_7702_(bhr.m_82425_());
                if (be instanceof TelepadBlockEntity tbe) return tbe;
            }
            var be = lvl.m_7702_(p.m_20183_());
            if (be instanceof TelepadBlockEntity tbe) return tbe;
            be = lvl.m_7702_(p.m_20183_().m_7495_());
            if (be instanceof TelepadBlockEntity tbe) return tbe;
            return null;
        }
    }
}
