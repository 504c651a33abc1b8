/*
 * When a Mob dies server-side, removes it from the spawned-mob list of every online player's
 * mission that holds it. It then queues a check that ends each such mission as a success once
 * isComplete holds. Non-Mob deaths and those in levels where m_5776_ is true are ignored.
 */
package com.brarilin.missions;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class MissionEvents {

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;

        Level lvl = mob.m_9236_();
        if (lvl.m_5776_()) return;

        MinecraftServer server = lvl.m_7654_();
        if (server == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            MissionTracker.MissionInstance mission = MissionTracker.get(player);
            if (mission == null) continue;

            // addMob puts one mob into every participant's list for a zone, so a single death can
            // queue several checks, one per player holding it.
            if (mission.spawnedMobs.contains(mob)) {
                mission.spawnedMobs.remove(mob);

                // Defer the completion check to the server task queue
                server.execute(() -> {
                    // The check runs later on the server thread. By then endMission may already
                    // have removed the record, in which case that call returns without effect.
                    if (mission.isComplete()) {
                        MissionTracker.endMission(player, true);
                        player.m_213846_(Component.m_237113_("[Mission] Completed!"));
                    }
                });
            }
        }
    }
}
