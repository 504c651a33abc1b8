/*
 * Exercises the /missionzone subcommands issued by an operator, checking each exact reply and
 * return code, the zone objects in MissionZoneManager, files written under the temp directory,
 * particle packets and block changes. Every test calls start() itself and stops the host at its
 * end, while the AfterEach hook clears the static zone, countdown and preview state for "alpha",
 * which outlives a server. restart() empties the registry between stop and start, so anything
 * still present afterwards must have been loaded from disk.
 */
package com.brarilin.missions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MissionZoneCommandsTest {
    @TempDir Path dir;
    Host host;
    ServerPlayer dev;

    @AfterEach
    void clean() {
        // The zone registry, the countdown and the particle preview are static, so they must be
        // cleared even when a test fails before its host.stop().
        MissionZoneManager.clearAll();
        MissionZoneManager.clearCountdown("alpha");
        ParticleUtil.clearPreview(null, "alpha");
    }

    private void start() throws Exception {
        // The op stands at (0, 64, 0) with 4 as the last argument, so zones are created centred at
        // 0,64,0, as the info test shows.
        host = Host.start(dir.toFile());
        dev = host.addPlayer("Dev", 0, 64, 0, 4);
    }

    private void restart() throws Exception {
        host.stop();
        // Clearing the registry between stop and start makes the next start rebuild zones only
        // from the saved files.
        MissionZoneManager.clearAll();
        start();
    }

    /** Runs the command as Dev and returns what it answered. */
    private String run(String command, int expected) {
        // Only messages received after this index belong to the command, so earlier replies are
        // sliced off before joining them with newlines.
        int before = host.received(dev).size();
        int result = host.run(dev, command);
        List<String> all = host.received(dev);
        String answer = String.join("\n", all.subList(before, all.size()));
        // A wrong return code fails with the command and its reply in the message.
        assertEquals(expected, result, command + " -> " + answer);
        return answer;
    }

    private void hold(Item item) {
        // Two of the item go in slot 0; the reward and token commands read them from there.
        dev.m_150109_().f_35974_.set(0, new ItemStack(item, 2));
    }

    private MissionZone alpha() {
        return MissionZoneManager.getZoneByName("alpha");
    }

    private List<ClientboundLevelParticlesPacket> particles(ServerPlayer p) {
        // Particle packets sent to the player, in send order.
        return p.f_8906_.sent.stream().filter(ClientboundLevelParticlesPacket.class::isInstance)
                .map(ClientboundLevelParticlesPacket.class::cast).toList();
    }

    @Test
    void createListInfoTpDeleteAndTheirFailures() throws Exception {
        start();
        assertTrue(run("/missionzone create alpha 8", 1).contains("Created zone: alpha"));
        assertEquals("alpha", run("/missionzone list", 1));
        assertTrue(run("/missionzone info alpha", 1).startsWith("Zone: alpha, Center: 0,64,0, Radius: 8"));
        dev.m_6021_(50, 70, 50);
        run("/missionzone tp alpha", 1);
        assertEquals(new BlockPos(0, 64, 0), dev.m_20183_());

        // The saved file is read now so the checks after the failed commands can prove none of
        // them rewrote it.
        String file = Files.readString(dir.resolve("serverconfig/jjk_mission_data/mission_zones.json"));
        // Radius 0 is rejected by the argument's lower bound of 1.
        assertTrue(run("/missionzone create beta 0", 0).contains("must not be less than 1"));
        for (String cmd : List.of("info", "tp", "delete", "setradius", "setcooldown")) {
            // The set commands get a trailing 5 so they parse and reach the zone lookup; each must
            // reply exactly "Zone not found." and return 0.
            String line = "/missionzone " + cmd + " nope" + (cmd.startsWith("set") ? " 5" : "");
            assertEquals("Zone not found.", run(line, 0));
        }
        assertEquals(List.of("alpha"), MissionZoneManager.getAllZones().stream().map(MissionZone::getName).toList());
        assertEquals(file, Files.readString(dir.resolve("serverconfig/jjk_mission_data/mission_zones.json")));

        run("/missionzone delete alpha", 1);
        assertEquals("No zones defined.", run("/missionzone list", 1));
        host.stop();
    }

    @Test
    void deletingAZoneTakesItsAlwaysOnVeilDown() throws Exception {
        start();
        run("/missionzone create alpha 5", 1);
        run("/missionzone setveilmode alpha always", 1);
        run("/missionzone delete alpha", 1);
        // (5, 64, 0) lies on the radius of 5, where the always-on shell stood; after delete it is
        // air.
        assertEquals(Blocks.AIR, dev.m_284548_().m_8055_(new BlockPos(5, 64, 0)).m_60734_());
        host.stop();
    }

    @Test
    void aFullConfigSetByCommandsSurvivesReloadAndRestart() throws Exception {
        start();
        run("/missionzone create alpha 8", 1);
        hold(Items.DIAMOND);
        // Two reloads sit in the list, so values must survive a reload and addtechnique must still
        // work after one.
        for (String cmd : List.of("setmob alpha grade_grade1 minecraft:zombie 3 minecraft:speed",
                "buff add alpha grade_grade1 minecraft:strength 1", "addlockedgrade alpha grade_grade1",
                "setfaction alpha sorcerer", "addfaction alpha curse", "setgroupbuff alpha 2 minecraft:speed 1",
                "settoken alpha", "setminplayers alpha 2", "setmaxplayers alpha 4", "setcooldown alpha 30",
                "setdelay alpha 5", "setveilblock alpha minecraft:glass", "setveilmode alpha always",
                "setlabel alpha The Alpha Zone", "addattribute alpha grade_grade1 minecraft:generic.max_health 40",
                "reload", "addtechnique alpha tech_blue", "reload")) {
            run("/missionzone " + cmd, 1);
        }
        // An unknown effect is rejected with 0; assertConfigured then shows the group buffs still
        // hold only the entry for 2.
        assertEquals("Invalid mob effect: minecraft:nothing", run("/missionzone setgroupbuff alpha 3 minecraft:nothing 1", 0));
        assertConfigured(alpha());
        restart();
        assertConfigured(alpha());
        assertEquals("Required Techniques: tech_blue", run("/missionzone viewtechniques alpha", 1));
        host.stop();
    }

    @Test
    void viewgradesListsTheLockedGrades() throws Exception {
        start();
        run("/missionzone create alpha 8", 1);
        run("/missionzone addlockedgrade alpha grade_grade1", 1);
        assertEquals("Required Grades: grade_grade1", run("/missionzone viewgrades alpha", 1));
        host.stop();
    }

    private static void assertConfigured(MissionZone zone) {
        // Shared by the checks before and after restart, so every value must come back from the
        // saved file unchanged.
        MissionZone.GradeConfig.MobSpawnData mob = zone.getGradeConfig("grade_grade1").mobSpawns.get(0);
        assertEquals("minecraft:zombie", mob.mobId.toString());
        assertEquals(3, mob.count);
        // The effect given to setmob comes first and the one from "buff add" is appended after it.
        assertArrayEquals(new String[]{"minecraft:speed", "minecraft:strength"}, mob.buffs);
        assertEquals("minecraft:generic.max_health", mob.attributes.get(0).attribute);
        assertEquals(40.0, mob.attributes.get(0).value);
        assertEquals(List.of("grade_grade1"), zone.getLockedGrades());
        // setfaction and addfaction keep their order.
        assertEquals(List.of("sorcerer", "curse"), zone.getRequiredFactions());
        assertEquals(List.of("tech_blue"), zone.getRequiredTechniques());
        assertEquals(List.of(2), List.copyOf(zone.getGroupBuffs().keySet()));
        MobEffectInstance buff = zone.getGroupBuffs().get(2).get(0);
        assertEquals(MobEffects.MOVEMENT_SPEED, buff.m_19544_());
        // The 1 given to setgroupbuff comes back from m_19564_.
        assertEquals(1, buff.m_19564_());
        assertEquals("minecraft:diamond", zone.getRequiredTokenId());
        assertEquals(List.of(2, 4, 30, 5), List.of(zone.getMinPlayers(), zone.getMaxPlayers(), zone.getCooldownSeconds(), zone.getSpawnDelay()));
        assertEquals("minecraft:glass", zone.getVeilBlockId());
        assertTrue(zone.isVeilAlwaysOn());
        assertEquals("The Alpha Zone", zone.getDisplayName());
    }

    @Test
    void rewardsSetFromTheMainHandAreShownAndCleared() throws Exception {
        start();
        run("/missionzone create alpha 8", 1);
        hold(Items.DIAMOND);
        run("/missionzone setreward alpha", 1);
        hold(Items.EMERALD);
        run("/missionzone setrepeatreward alpha", 1);
        // A grade reward with NBT attached; the viewgraderewards output shows its display name
        // "Shiny".
        run("/missionzone setreward alpha grade_grade1 {display:{Name:'{\"text\":\"Shiny\"}'}}", 1);
        run("/missionzone setrepeatreward alpha grade_grade1", 1);
        // Malformed NBT is rejected with 0 and a reply starting "Invalid NBT!".
        assertTrue(run("/missionzone setreward alpha {broken", 0).startsWith("Invalid NBT!"));

        assertEquals("Zone 'alpha' Rewards:\n• Quest Reward: Diamond\n• Repeat Reward: Emerald", run("/missionzone viewrewards alpha", 1));
        assertEquals("Grade Rewards for zone 'alpha':\n• grade_grade1: Shiny", run("/missionzone viewgraderewards alpha", 1));
        // grade_grade2 has no grade reward, so the safe lookup falls back to the zone's diamond.
        assertEquals(Items.DIAMOND, alpha().getRewardForGradeSafe("grade_grade2").m_41720_());
        assertEquals(Items.EMERALD, alpha().getRepeatRewardForGrade("grade_grade1").m_41720_());

        // Clearing rewards empties the quest and repeat rewards, and viewrewards then shows None
        // for both.
        run("/missionzone clearrewards alpha", 1);
        assertEquals("Zone 'alpha' Rewards:\n• Quest Reward: None\n• Repeat Reward: None", run("/missionzone viewrewards alpha", 1));
        assertTrue(alpha().getReward().m_41619_());
        host.stop();
    }

    @Test
    void anExportedZoneIsImportedBack() throws Exception {
        start();
        run("/missionzone create alpha 8", 1);
        run("/missionzone setlabel alpha Old Mine", 1);
        run("/missionzone export alpha", 1);
        // Export writes <zone>.json into jjk_mission_exports under the server directory.
        assertTrue(Files.exists(dir.resolve("jjk_mission_exports/alpha.json")));
        run("/missionzone delete alpha", 1);

        assertTrue(run("/missionzone import alpha.json", 1).contains("Zone imported"));
        assertEquals("Old Mine", alpha().getDisplayName());
        // A missing file fails with 0 and names the file.
        assertTrue(run("/missionzone import missing.json", 0).contains("Failed to import zone: missing.json"));
        Files.move(dir.resolve("jjk_mission_exports/alpha.json"), dir.resolve("outside.json"));
        // The file now exists one level up, yet a name climbing out of the exports folder with
        // "../" is refused.
        assertFalse(MissionZoneManager.importZone("../outside.json", host.server));
        host.stop();
    }

    @Test
    void showradiusSendsDustToNearbyPlayersUntilClearedAndComesBackAfterARestart() throws Exception {
        start();
        // Near stands 20 blocks from the zone, Far 500; only Near should get particles.
        ServerPlayer near = host.addPlayer("Near", 20, 64, 0, 0);
        ServerPlayer far = host.addPlayer("Far", 500, 64, 0, 0);
        run("/missionzone create alpha 8", 1);
        assertTrue(run("/missionzone showradius alpha nocolor", 0).startsWith("Invalid color."));
        run("/missionzone showradius alpha red", 1);
        host.tick(1);
        List<ClientboundLevelParticlesPacket> sent = particles(near);
        // One tick sends 36 packets to Near, red dust with the first packet at x = 7.5.
        assertEquals(36, sent.size());
        assertEquals(new DustParticleOptions(new org.joml.Vector3f(1, 0, 0), 1f), sent.get(0).particle());
        assertEquals(7.5, sent.get(0).x(), 1e-9);
        assertTrue(particles(far).isEmpty());
        // The preview is saved under config, which is what lets it come back after restart.
        assertTrue(Files.readString(dir.resolve("config/preview_particles.json")).contains("\"alpha\""));

        run("/missionzone clearcircles alpha", 1);
        host.tick(1);
        // After clearcircles another tick sends nothing, so the count stays at 36.
        assertEquals(36, particles(near).size());

        run("/missionzone showradius alpha blue", 1);
        // With a blue preview active the server stops, and the in-memory preview and zones are
        // cleared before starting again.
        host.stop();
        ParticleUtil.clearPreview(null, "alpha");
        MissionZoneManager.clearAll();
        start();
        ServerPlayer back = host.addPlayer("Near", 20, 64, 0, 0);
        host.tick(1);
        // A new Near player gets 36 packets after one tick, so zone and preview were both reloaded
        // from disk.
        assertEquals(36, particles(back).size());
        host.stop();
    }

    @Test
    void showradiusTakesAHexColour() throws Exception {
        start();
        run("/missionzone create alpha 8", 1);
        run("/missionzone showradius alpha #00FF00", 1);
        host.tick(1);
        // "#00FF00" gives dust with colour (0, 1, 0).
        assertEquals(new DustParticleOptions(new org.joml.Vector3f(0, 1, 0), 1f), particles(dev).get(0).particle());
        host.stop();
    }

    @Test
    void aListRotationMovesTheZoneAndItsAlwaysOnVeilUnlessBusy() throws Exception {
        start();
        run("/missionzone create alpha 5", 1);
        run("/missionzone setveilmode alpha always", 1);
        dev.m_6021_(100, 64, 0);
        // Rotation positions are added where the op stands, first x = 100 and then x = 200.
        run("/missionzone rotate addhere alpha", 1);
        dev.m_6021_(200, 64, 0);
        run("/missionzone rotate addhere alpha", 1);
        run("/missionzone rotate interval alpha 60", 1);
        // The op moves far off so it is not inside the zone when the rotation fires.
        dev.m_6021_(500, 64, 500);
        var level = dev.m_284548_();
        assertEquals(Blocks.BLUE_STAINED_GLASS, level.m_8055_(new BlockPos(5, 64, 0)).m_60734_());

        // armnow plus one tick moves the zone to the first listed position, and the shell moves
        // with it from x = 5 to x = 105.
        run("/missionzone rotate armnow alpha", 1);
        host.tick(1);
        assertEquals(new BlockPos(100, 64, 0), alpha().getCenter());
        assertEquals(Blocks.AIR, level.m_8055_(new BlockPos(5, 64, 0)).m_60734_());
        assertEquals(Blocks.BLUE_STAINED_GLASS, level.m_8055_(new BlockPos(105, 64, 0)).m_60734_());

        dev.m_6021_(100, 64, 0);
        // The fake host makes the zone busy, so the next armnow leaves the centre at 100 and only
        // pushes nextAt more than 50 seconds ahead, in line with the 60-second interval.
        run("/spawnFake", 1);
        run("/missionzone rotate armnow alpha", 1);
        host.tick(1);
        assertEquals(new BlockPos(100, 64, 0), alpha().getCenter());
        assertTrue(alpha().getRotate().nextAt > System.currentTimeMillis() + 50_000L);
        host.stop();
    }

    @Test
    void forcestartWithoutAHostPlacesNoVeil() throws Exception {
        start();
        run("/missionzone create alpha 5", 1);
        run("/missionzone forcestart alpha", 1);
        // With no host, forcestart leaves the radius position as air.
        assertEquals(Blocks.AIR, dev.m_284548_().m_8055_(new BlockPos(5, 64, 0)).m_60734_());
        host.stop();
    }

    @Test
    void inKillerModeOnlyTheLastKillerIsPaid() throws Exception {
        start();
        run("/missionzone create alpha 8", 1);
        run("/missionzone setmob alpha grade_grade1 minecraft:zombie 1 minecraft:speed", 1);
        run("/missionzone setdelay alpha 1", 1);
        hold(Items.EMERALD);
        run("/missionzone setrepeatreward alpha", 1);
        // Mode names are case-sensitive: "Killer" is rejected and "killer" accepted.
        assertEquals("Invalid zone or mode.", run("/missionzone setrewardmode alpha Killer", 0));
        run("/missionzone setrewardmode alpha killer", 1);
        // The mode must survive a reload.
        run("/missionzone reload", 1);
        assertEquals("killer", alpha().getRewardMode());

        // The op leaves the zone so only the two tagged players take part.
        dev.m_6021_(0, 64, -100);
        ServerPlayer yuji = host.addPlayer("Yuji", 2, 64, 0, 0), megumi = host.addPlayer("Megumi", -2, 64, 0, 0);
        yuji.m_20049_("grade_grade1");
        megumi.m_20049_("grade_grade1");
        // 25 ticks lets the 1-second countdown finish and the single zombie spawn.
        host.tick(25);
        Mob mob = (Mob) dev.m_284548_().entities().stream().filter(e -> e.m_19880_().contains("mission_mob_alpha")).findFirst().orElseThrow();
        // Killing the only mob ends the mission and clears both tracker entries.
        host.kill(mob, megumi);

        assertNull(MissionTracker.get(yuji));
        assertNull(MissionTracker.get(megumi));
        // In killer mode only the killer gets the emerald, in slot 0; the other player's inventory
        // stays empty.
        assertEquals(Items.EMERALD, megumi.m_150109_().f_35974_.get(0).m_41720_());
        assertTrue(yuji.m_150109_().f_35974_.stream().allMatch(ItemStack::m_41619_));
        host.stop();
    }

    @Test
    void spawnFakeMakesAFakeHostWithACountdownOnlyInsideAZone() throws Exception {
        start();
        run("/missionzone create alpha 8", 1);
        // A 5-second delay keeps the countdown pending while it is checked.
        run("/missionzone setdelay alpha 5", 1);
        assertTrue(run("/spawnFake", 1).contains("Spawned FakePlayer inside \"alpha\""));
        var fake = alpha().getHost();
        assertNotNull(fake);
        // The fake host's UUID is not found by m_11259_, yet the zone and its countdown share that
        // same host.
        assertNull(host.server.m_6846_().m_11259_(fake));
        assertEquals(fake, MissionZoneManager.getCountdown("alpha").getHost().m_20148_());

        dev.m_6021_(300, 64, 0);
        // At (300, 64, 0) the op is outside every zone, so the command fails with 0.
        assertTrue(run("/spawnFake", 0).contains("Not standing in a mission zone."));
        host.stop();
    }
}
