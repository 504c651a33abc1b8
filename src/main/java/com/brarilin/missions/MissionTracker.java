/*
 * Keeps one mission record per player UUID in a concurrent map and runs a zone mission's
 * lifecycle. startMission or ensureParticipant creates a record, and addMob closes the zone's
 * entry and adds each spawned mob to every record for that zone. onMobKilled decides when the
 * whole zone is cleared, and endMission removes a record and applies cooldown, rewards, veil
 * handling and reopening. Records are matched by zone name rather than zone object, so players in
 * the same named zone share one wave.
 */
package com.brarilin.missions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MissionTracker {

    /**
     * Keyed by player UUID, so a second startMission for the same player replaces the first record
     * without running endMission.
     */
    private static final Map<UUID, MissionInstance> activeMissions = new ConcurrentHashMap<>();

    public static class MissionInstance {
        public final ServerPlayer player;
        public final MissionZone zone;
        /**
         * The same Mob object appears in the lists of every participant of a zone, because addMob
         * adds it to each matching record.
         */
        public final List<Mob> spawnedMobs = new ArrayList<>();
        /**
         * Set only by addMob; until then isComplete returns false and getParticipantsInZone skips
         * the player.
         */
        public boolean waveSpawned = false; // track if first wave has spawned
		public MissionZone getZone() {
			return zone;
		}

        public MissionInstance(ServerPlayer player, MissionZone zone) {
            this.player = player;
            this.zone = zone;
        }

        public boolean isComplete() {
			if (!waveSpawned) return false;
			// Iterating a copy keeps changes to spawnedMobs during the loop from throwing
			// ConcurrentModificationException.
			List<Mob> snapshot = new ArrayList<>(this.spawnedMobs);
			for (Mob m : snapshot) {
				// Null entries and mobs for which m_6084_ is false count as finished, so an empty
				// list after the wave has spawned counts as complete.
				if (m != null && m.m_6084_()) {
					return false;
				}
			}
			return true;
		}

    }

    // ──────────────────────────────────────────────────────────────
    // Public API
    // ──────────────────────────────────────────────────────────────

    public static MissionInstance startMission(ServerPlayer player, MissionZone zone) {
        MissionInstance instance = new MissionInstance(player, zone);
        activeMissions.put(player.m_20148_(), instance);
        return instance;
    }

	public static void addMob(ServerPlayer player, Mob mob) {

		// Only a player who already has a record can add mobs; otherwise nothing happens, not even
		// closing the zone's entry.
		MissionInstance hostInst = activeMissions.get(player.m_20148_());
		if (hostInst == null) return;
		MissionZone zone = hostInst.zone;
		zone.setEntryClosed(true);
		

		// Every record whose zone name matches, the caller's included, receives the mob and is
		// flagged as spawned.
		for (MissionInstance mi : new ArrayList<>(activeMissions.values())) {
			if (mi == null || mi.zone == null) continue;
			if (!mi.zone.getName().equals(zone.getName())) continue;
			mi.spawnedMobs.add(mob);
			mi.waveSpawned = true;
		
		}

		ServerPlayer target = player;
		// The mob targets the nearest participant: at distances 12.0 and 5.0, best drops to 5.0
		// and the second player wins. With no participants, the caller is the target.
		List<ServerPlayer> participants = getParticipantsInZone(player.m_284548_(), zone.getName());
		if (!participants.isEmpty()) {
			target = participants.get(0);
			double best = Double.MAX_VALUE;
			for (ServerPlayer p : participants) {
				double d = p.m_20270_(mob);
				if (d < best) {
					best = d;
					target = p;
				}
			}
		}

		mob.m_6710_(target);
		mob.m_21561_(true);
		mob.m_6703_(null);
	}

    public static void tick(ServerPlayer player, MissionZone zone) {
    }

    /**
     * Only drops the record, without the cooldown, rewards, veil handling or reopening that
     * endMission applies.
     */
    public static void completeMission(ServerPlayer player) {
        activeMissions.remove(player.m_20148_());
    }

    public static MissionInstance get(ServerPlayer player) {
        return activeMissions.get(player.m_20148_());
    }

    public static boolean isInMission(ServerPlayer player) {
        return activeMissions.containsKey(player.m_20148_());
    }

    public static boolean isMissionRunning(ServerPlayer player) {
        MissionInstance mi = activeMissions.get(player.m_20148_());
        return mi != null && mi.waveSpawned;
    }

    public static void ensureParticipant(ServerPlayer player, MissionZone zone) {
        MissionInstance inst = activeMissions.get(player.m_20148_());
        // A new record is made when the player has none or it names another zone. The other zone's
        // record is then replaced without endMission.
        if (inst == null || inst.zone == null || !inst.zone.getName().equals(zone.getName())) {
            startMission(player, zone); // creates a MissionInstance for this player/zone
        }
    }

    public static void onMobKilled(ServerPlayer killer, Mob mob, MissionZone zone) {
        String expectedTag = "mission_mob_" + zone.getName();
        // The mob must carry the tag mission_mob_ plus the zone name, for example
        // mission_mob_alpha for zone alpha.
        if (!mob.m_19880_().contains(expectedTag)) return;     // belongs to another zone

        // Make sure every participant has an instance with mobs recorded
        List<ServerPlayer> participants = getParticipantsInZone(killer.m_284548_(), zone.getName());
        // A participant with no record or an empty mob list counts as not initialised. An empty
        // list stops completion here even if it became empty through removals.
        boolean notFullyInitialized = false;
        for (ServerPlayer p : participants) {
            MissionInstance inst = activeMissions.get(p.m_20148_());
            if (inst == null || inst.spawnedMobs.isEmpty()) {
                notFullyInitialized = true;
                break;
            }
        }
        if (notFullyInitialized) return; // wave not fully initialized yet

        // Check if we can complete
        boolean allMobsDead = true;
        // Completion needs isComplete for every participant. With no participants, allMobsDead
        // stays true, nobody is ended, but the host and entry are still reset.
        for (ServerPlayer p : participants) {
            MissionInstance inst = activeMissions.get(p.m_20148_());
            if (inst != null 
				&& inst.zone.getName().equals(zone.getName())) {
                if (!inst.isComplete()) {
                    allMobsDead = false;
                    break;
                }
            }
        }

        // Only now do we clear host and reopen the zone
        if (allMobsDead) {
            // This reset after the loop also applies while records for the zone remain, such as
            // those of participants in another dimension, which getParticipantsInZone leaves out.
            for (ServerPlayer p : participants) {
                // In "killer" reward mode only the last killer is paid; the others still end.
                endMission(p, true, !"killer".equals(zone.getRewardMode()) || p == killer);
            }
            zone.setHost(null);
            zone.setEntryClosed(false);
        }
    }

    /**
     * Returns online players with a mission in the named zone whose wave has spawned, who are in the
     * same dimension as the given level.
     */
    private static List<ServerPlayer> getParticipantsInZone(ServerLevel world, String zoneName) {
		List<ServerPlayer> result = new ArrayList<>();
		for (UUID uuid : new ArrayList<>(activeMissions.keySet())) {
			// Offline players are skipped, but their records stay in the map.
			ServerPlayer p = world.m_7654_().m_6846_().m_11259_(uuid);
			if (p == null) continue;

			MissionInstance instance = activeMissions.get(uuid);
			if (instance == null || instance.zone == null || !instance.waveSpawned) continue;
			if (!instance.zone.getName().equals(zoneName)) continue;

			// Dimensions are compared by id, so a participant standing in another level is
			// excluded even if their zone name matches.
			if (p.m_9236_().m_46472_().m_135782_().equals(world.m_46472_().m_135782_())) {
				result.add(p);
			}
		}
		return result;
	}

	private static boolean hasParticipantsForZone(String zoneName) {
		// Unlike getParticipantsInZone, this counts any record for the zone, including offline
		// players and records whose wave has not spawned.
		for (MissionInstance mi : new ArrayList<>(activeMissions.values())) {
			if (mi == null || mi.zone == null) continue;
			if (mi.zone.getName().equals(zoneName)) return true;
		}
		return false;
	}

	public static void endMission(ServerPlayer player, boolean success) {
		// paid mirrors success, so a failed mission pays nothing.
		endMission(player, success, success);
	}

	/** As above; the completion rewards (steps 4 and 5) are paid only when {@code paid}. */
	public static void endMission(ServerPlayer player, boolean success, boolean paid) {
        // Removing the record first makes a repeat call return at once, and hides this player from
        // the hasParticipantsForZone checks below.
        MissionInstance inst = activeMissions.remove(player.m_20148_());
        if (inst == null) return;

        MissionZone zone = inst.zone;
        if (zone == null) return;

        // 1) Grab host grade
		UUID hostId = zone.getHost();
		String hostGrade = null;
		if (hostId != null) {
			ServerPlayer hostPlayer = player.m_20194_().m_6846_().m_11259_(hostId);
			if (hostPlayer != null) {
				hostGrade = ZoneDetectionHandler.getPlayerGrade(hostPlayer);
			}
		}

        // 2) Remove all summoned mobs, unless others of the zone still fight them
		if (success || !hasParticipantsForZone(zone.getName()))
		for (Mob mob : new ArrayList<>(inst.spawnedMobs)) {
			// Mobs are discarded on success, or when this was the zone's last record. On failure
			// with others still present they stay, because those lists share the same mobs.
			if (mob != null && mob.m_6084_()) {
				mob.m_142687_(Entity.RemovalReason.DISCARDED);
			}
		}

        // 3) Apply cooldown if needed
        int cooldown = zone.getCooldownSeconds();
        // Applied on success and failure alike. The expiry is in epoch milliseconds; 125 seconds
        // reads as 2 minutes and 5 seconds, and 61 reads as 1 minute and 1 second.
        if (cooldown > 0) {
            long expiry = System.currentTimeMillis() + (cooldown * 1000L);
            zone.getPlayerCooldowns().put(player.m_20148_(), expiry);

            long minutes = cooldown / 60;
            long seconds = cooldown % 60;
            String msg = String.format(
                "You must wait %d minute%s and %d second%s before re-entering this mission zone.",
                minutes, minutes == 1 ? "" : "s",
                seconds, seconds == 1 ? "" : "s"
            );
            player.m_213846_(
                Component.m_237113_("[MissionSystem] ")
                    .m_7220_(Component.m_237113_(msg).m_130938_(style ->
                        style.m_131136_(true).m_178520_(0xFF4444)))
            );
        }

        // 4) Grant repeat reward for the player's grade
		if (paid) {
			String playerGrade = ZoneDetectionHandler.getPlayerGrade(player);
			if (playerGrade != null) {
				ItemStack repeat = zone.getRepeatRewardForGradeSafe(playerGrade);
				if (!repeat.m_41619_()) {
					player.m_36356_(repeat.m_41777_());
					player.m_213846_(
						Component.m_237113_("[MissionSystem] ")
							.m_7220_(Component.m_237113_("You received a repeat reward.")
								.m_130938_(s -> s.m_131136_(true).m_178520_(0x88AAFF)))
					);
				}
			}
		}

        // 5) Give grade-based reward once if player grade matches host grade
		if (paid) {
			if (hostGrade != null) {
				String playerGrade = ZoneDetectionHandler.getPlayerGrade(player);
				if (playerGrade != null && playerGrade.equals(hostGrade)) {
					// One grade reward per player, zone and host grade; zone alpha with host grade
					// 2 gives the tag mission_alpha_grade_2. The tag is added only when the reward
					// stack is not empty, so an empty reward can be retried later.
					String gradeRewardTag = "mission_" + zone.getName() + "_grade_" + hostGrade;
					if (!player.m_19880_().contains(gradeRewardTag)) {
						ItemStack gradeReward = zone.getRewardForGradeSafe(hostGrade);
						if (!gradeReward.m_41619_()) {
							player.m_36356_(gradeReward.m_41777_());
							player.m_20049_(gradeRewardTag);
							player.m_213846_(
								Component.m_237113_("[MissionSystem] ")
									.m_7220_(Component.m_237113_("You received a grade-based reward!")
										.m_130938_(s -> s.m_131136_(true).m_178520_(0x44FF44)))
							);
						}
					}
				}
			}
		}

        // 6) Clean up player zone
        ZoneDetectionHandler.clearPlayerZone(player);

        // 7) Handle veil if needed
        if (zone.isVeilAlwaysOn()) {
            // An always-on veil is raised and respawned. An enabled, non-always-on veil is
            // removed. A zone with neither flag set keeps its veil untouched.
            zone.setVeilUp(true);
            ZoneDetectionHandler.spawnVeil(player.m_284548_(), zone);
        }
        if (zone.isVeilEnabled() && !zone.isVeilAlwaysOn()) {
            ZoneDetectionHandler.removeVeil(player.m_284548_(), zone);
        }

        // 8) Knock cleared player out of the zone if veil stays up
		if (success && zone.isVeilAlwaysOn()) {
			BlockPos center = zone.getCenter();
			int radius = zone.getRadius();

			// The exit point is radius plus 2 blocks along +x from the center, one block up. For
			// center (0, 70, 0) and radius 10, the player lands at (12.5, 71, 0.5) in the zone's
			// dimension.
			BlockPos outside = center.m_7918_(radius + 2, 0, 0);
			ResourceKey<Level> levelKey = ResourceKey.m_135785_(Registries.f_256858_, zone.getDimension());
			player.m_8999_(player.m_20194_().m_129880_(levelKey),
				outside.m_123341_() + 0.5,
				outside.m_123342_() + 1,
				outside.m_123343_() + 0.5,
				player.m_146908_(),
				player.m_146909_());
		}

		// 9) Allow re-entry if no one else is still in mission
		if (!hasParticipantsForZone(zone.getName())) {
			// This player's record is already gone, so the zone reopens and loses its host only
			// when no record of any other player names it.
			zone.setEntryClosed(false);
			zone.setHost(null);
		}
    }
}
