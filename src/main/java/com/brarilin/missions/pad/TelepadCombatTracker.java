/*
 * Stamps the current wall-clock time, in milliseconds, into a player's persistent data whenever a
 * hurt event's source, via m_7639_, is that player. Other code can read TAG_LAST_HIT_MS to tell
 * how recently the player dealt damage.
 */
package com.brarilin.missions.pad;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Records when a player last dealt damage. */
@Mod.EventBusSubscriber(modid = TelepadRegistry.MODID)
public final class TelepadCombatTracker {
    private TelepadCombatTracker() {}
    public static final String TAG_LAST_HIT_MS = "jjk:last_combat_ms";

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        if (e.getSource().m_7639_() instanceof Player p) {
            // Overwrites the previous value, so only the latest hit is kept; the time is real
            // time, not game ticks.
            p.getPersistentData().m_128356_(TAG_LAST_HIT_MS, System.currentTimeMillis());
        }
    }
}
