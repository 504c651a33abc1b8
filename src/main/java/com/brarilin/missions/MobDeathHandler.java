/*
 * Pays mission rewards when a mob dies, listening to Forge's living-death event. A death counts
 * only if it is a Mob in a server level, killed by a ServerPlayer whose tracked mission spawned
 * that mob. The zone found at the mob's position must exist and, if it lists factions, the killer
 * must carry one of those tags. The mission's own zone must have its entry closed and the mission
 * must be complete. Then a repeat reward is given, plus a one-time grade reward when the host's
 * grade equals the killer's, before MissionTracker completes the mission.
 */
package com.brarilin.missions;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class MobDeathHandler {

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;

        DamageSource source = event.getSource();
        if (!(source.m_7639_() instanceof ServerPlayer killer)) return;

        MissionTracker.MissionInstance mission = MissionTracker.get(killer);
        // Only mobs in this killer's spawnedMobs list count, so a kill of another player's mission
        // mob is ignored.
        if (mission == null || !mission.spawnedMobs.contains(mob)) return;

        // Get the zone at mob position (safety: ensure same zone)
        MissionZone zone = MissionZoneManager.getZoneAt(level.m_46472_().m_135782_(), mob.m_20183_());
        if (zone == null) return;

        // 1) GATE: if zone has required faction tags, player MUST be in one of them
        List<String> requiredFactions = zone.getRequiredFactions();
        if (!requiredFactions.isEmpty()) {
            // Any single matching tag is enough.
            boolean hasTag = requiredFactions.stream().anyMatch(tag -> killer.m_19880_().contains(tag));
            if (!hasTag) return; // hard gate – no faction, no rewards
        }

        // 2) Only count kills while the mission's zone has its entry closed
        if (!mission.getZone().isEntryClosed()) {
            return;
        }

        // 3) Only proceed once the mission is complete
        if (!mission.isComplete()) return;

        // 4) REPEAT REWARD: always per player killer
        ItemStack repeat = zone.getRepeatReward();
        // Given on every qualifying kill, with no tag recorded.
        if (!repeat.m_41619_()) {
            killer.m_150109_().m_36054_(repeat.m_41777_());
            killer.m_213846_(Component.m_237113_("[MissionSystem] ")
                    .m_7220_(Component.m_237113_("You received a repeat reward.")
                            .m_130938_(style ->
                                    style.m_131136_(true).m_178520_(0x88AAFF)
                            )));
        }

        // 5) GRADE REWARD: once per zone and grade, when the host's grade matches the killer's
        UUID hostUUID = zone.getHost();
        // An unset or offline host yields null, which rules out the grade reward.
        ServerPlayer host = (hostUUID != null) ? killer.m_20194_().m_6846_().m_11259_(hostUUID) : null;

        String hostGrade = (host != null) ? ZoneDetectionHandler.getPlayerGrade(host) : null;
        String playerGrade = ZoneDetectionHandler.getPlayerGrade(killer);

        if (hostGrade != null && hostGrade.equals(playerGrade)) {
            // Zone "bridge" with grade "2" gives the tag mission_bridge_grade_2; it is added only
            // when a reward is actually given, and blocks that reward afterwards.
            String gradeRewardTag = "mission_" + zone.getName() + "_grade_" + playerGrade;
            if (!killer.m_19880_().contains(gradeRewardTag)) {
                MissionZone.GradeConfig gradeCfg = zone.getGradeConfig(playerGrade);
                if (gradeCfg != null && !gradeCfg.reward.m_41619_()) {
                    killer.m_150109_().m_36054_(gradeCfg.reward.m_41777_());
                    killer.m_20049_(gradeRewardTag);
                    killer.m_213846_(Component.m_237113_("[MissionSystem] ")
                            .m_7220_(Component.m_237113_("You received a grade-based reward!")
                                    .m_130938_(style ->
                                            style.m_131136_(true).m_178520_(0x44FF44)
                                    )));
                }
            }
        }

        if (mission.isComplete()) {
            // Runs after both rewards, so they are paid before MissionTracker completes the
            // mission.
            killer.m_213846_(Component.m_237113_("[MissionSystem] Mission complete!"));
            MissionTracker.completeMission(killer);
        }
    }
}
