/*
 * Runs a per-tick countdown for a mission zone and shows its progress to the host player as
 * on-screen titles. The caller calls tick once per game tick and then isComplete to see whether
 * the count has reached zero. It can also poll shouldCancelCountdown to stop when too few players
 * remain in the zone.
 */
package com.brarilin.missions.tasks;

import com.brarilin.missions.MissionZone;
import com.brarilin.missions.ZoneDetectionHandler;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;

public class ZoneCountdownTask {

    private final MissionZone zone;
    private final ServerPlayer host;
    /**
     * Drops by one on each tick call; the countdown is complete once this reaches zero or below.
     */
    private int ticksRemaining;

    public ZoneCountdownTask(MissionZone zone, ServerPlayer host, int ticks) {
        this.zone = zone;
        this.host = host;
        this.ticksRemaining = ticks;
    }

    public void tick() {
        ticksRemaining--;

        // Send countdown title every second (20 ticks)
        if (ticksRemaining % 20 == 0) {
            int secondsLeft = ticksRemaining / 20;
            Component msg = Component.m_237113_(secondsLeft == 0 ? "Starting!" : "Spawning in " + secondsLeft + "...");
            host.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(msg));
            // Title timing in ticks: no fade-in, shown for 20, fading out over 10.
            host.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(0, 20, 10));
        }
    }

    /**
     * Once the count is at or below zero, every call returns true and prints the host grade,
     * configured mob spawns and zone participants.
     */
    public boolean isComplete() {
		if (ticksRemaining <= 0) {
			String hostGradeTag = ZoneDetectionHandler.getPlayerGrade(host);
			MissionZone.GradeConfig cfg = zone.getGradeConfig(hostGradeTag);

			boolean mobsConfigured = cfg != null && !cfg.mobSpawns.isEmpty();
			int mobCount = cfg != null ? cfg.mobSpawns.size() : 0;

			List<ServerPlayer> participants = ZoneDetectionHandler.getPlayersInZone(zone.getName());
			String participantSummary = participants.stream()
				.map(p -> p.m_7755_().getString() + "(" + ZoneDetectionHandler.getPlayerGrade(p) + ")")
				.reduce((a, b) -> a + ", " + b)
				.orElse("<none>");

			System.out.println("[DEBUG][ZoneCountdownTask] Countdown complete → " +
				"zone=" + zone.getName() +
				" | host=" + (host != null ? host.m_7755_().getString() : "null") +
				" | hostUUID=" + (host != null ? host.m_20148_() : "null") +
				" | hostGrade=" + hostGradeTag +
				" | mobsConfigured=" + mobsConfigured +
				" | mobCount=" + mobCount +
				" | participants=" + participants.size() +
				" | participantList=" + participantSummary +
				" | spawnDelay=" + zone.getSpawnDelay());
			return true;
		}
		return false;
    }

    /**
     * A minimum of zero or less turns this check off.
     */
    public boolean shouldCancelCountdown() {
        return zone.getMinPlayers() > 0 && ZoneDetectionHandler.getPlayersInZone(zone.getName()).size() < zone.getMinPlayers();
    }

    public MissionZone getZone() {
        return zone;
    }

    public ServerPlayer getHost() {
        return host;
    }
}
