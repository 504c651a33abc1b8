/*
 * Registers a spawnFake debug command that hands the caller's current mission zone to a newly made
 * FakePlayer. The handler looks up the zone at the caller's position and places the fake at the
 * zone center. It then records the fake in ZoneDetectionHandler's shared zone map, makes it the
 * host, and installs a fresh ZoneCountdownTask through MissionZoneManager. The zone is resolved
 * before any state changes, so a caller outside every zone changes nothing.
 */
package com.brarilin.missions;

import com.brarilin.missions.tasks.ZoneCountdownTask;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * With no bus given, this annotation subscribes the static onRegisterCommands to the Forge event
 * bus.
 */
@Mod.EventBusSubscriber
public class DebugCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("spawnFake")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> {
                    ServerLevel level = ctx.getSource().m_81372_();
                    ServerPlayer real = ctx.getSource().m_81375_();

                    // 1) Find zone under player
                    MissionZone zone = MissionZoneManager.getZoneAt(
                        level.m_46472_().m_135782_(),
                        real.m_20183_()
                    );
                    // Returning 0 reports failure; at this point nothing has been spawned or
                    // recorded.
                    if (zone == null) {
                        ctx.getSource().m_81352_(Component.m_237113_("§cNot standing in a mission zone."));
                        return 0;
                    }

                    // 2) Spawn a FakePlayer and place it at zone.getCenter()
                    GameProfile prof = new GameProfile(UUID.randomUUID(), "FakePlayer");
                    // Each call builds a profile with a random UUID, so every use creates a
                    // distinct fake, and earlier fakes keep their entries in currentZoneByPlayer.
                    ServerPlayer fake = FakePlayerFactory.get(level, prof);
                    BlockPos c = zone.getCenter();
                    // The position is the center block's x and z plus 0.5 and its y plus 1, so a
                    // center of (10, 64, -3) gives (10.5, 65, -2.5).
                    fake.m_6021_(c.m_123341_() + 0.5, c.m_123342_() + 1, c.m_123343_() + 0.5);

                    // 3) Record "fake" as being in this zone
                    ZoneDetectionHandler.currentZoneByPlayer.put(fake.m_20148_(), zone.getName());

                    // 4) Tell the zone that "fake" is now the host
                    zone.setHost(fake.m_20148_());

                    // 5) Set a new countdown hosted by "fake"
                    ZoneCountdownTask newCountdown = new ZoneCountdownTask(zone, fake, zone.getSpawnDelay() * 20);
                    // The task was built with the spawn delay scaled by 20, so a delay of 5 passes
                    // 100. It is stored under the zone's name.
                    MissionZoneManager.setCountdown(zone.getName(), newCountdown);

                    // 6) Send feedback (and allow operators to see it)
                    String msg = String.format("§aSpawned FakePlayer inside \"%s\" and took over countdown", zone.getName());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(msg), /*broadcastToOps=*/true);
                    return 1;
                })
        );
    }
}
