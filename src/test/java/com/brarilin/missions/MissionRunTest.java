/*
 * Runs whole missions end to end on a fresh test server per test: an operator builds zones with
 * /missionzone commands, tagged players are moved into them and the server is ticked, then the
 * tests check spawned mobs, title packets, chat lines, inventories, blocks and zone state. Every
 * zone lies on z = 0 at its own x (100, 200 … 1700) with radius 8, so zones made in one test never
 * overlap. MissionZoneManager and ZoneDetectionHandler hold static state that outlives a Host, so
 * it is cleared before each server starts.
 */
package com.brarilin.missions;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Host;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MissionRunTest {
    private Host host;
    private ServerPlayer op;
    private ServerLevel level;

    @BeforeEach
    void start(@TempDir Path dir) throws IOException {
        // Both registries are static and survive host.stop(), so without clearing them a previous
        // test's zones or a stale current-zone entry would leak into this one.
        MissionZoneManager.clearAll();
        ZoneDetectionHandler.currentZoneByPlayer.clear();
        // A new server rooted in the JUnit temp directory, so files saved by one test are never
        // loaded by another.
        host = Host.start(dir.toFile());
        // The operator gets 4 as its last argument, where ordinary players get 0; it waits at z =
        // -500, far from every zone.
        op = host.addPlayer("Op", 0, 64, -500, 4);
        level = host.server.m_129783_();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A zone centred at (x, 64, 0), radius 8, whose grade1 wave is two zombies; then more /missionzone settings. */
    private MissionZone zone(String name, int x, String... settings) {
        // The op is moved to the zone's x before create and back to (0, 64, -500) afterwards,
        // because the new zone is centred where the op stands and the op must not count as a
        // participant.
        op.m_6021_(x, 64, 0);
        host.run(op, "/missionzone create " + name + " 8");
        // Every zone gets a grade_grade1 wave of two zombies, which is why players are tagged
        // grade_grade1 and tests expect two mobs.
        host.run(op, "/missionzone setmob " + name + " grade_grade1 minecraft:zombie 2 minecraft:speed");
        // A setting is either "hold <item>", which puts one of that item in the op's selected slot
        // for the next command that reads the hand, or a /missionzone subcommand that must return
        // 1; on failure the message shows what the op was told.
        for (String s : settings) {
            if (s.startsWith("hold ")) hold(op, s.substring(5), 1); // the item the next command reads from the hand
            else assertEquals(1, host.run(op, "/missionzone " + s), s + ": " + host.received(op));
        }
        op.m_6021_(0, 64, -500);
        return MissionZoneManager.getZoneByName(name);
    }

    private void hold(ServerPlayer p, String item, int count) {
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", item)), count);
        // Replaces whatever sits in the selected slot, so the veil test can hand over two tokens
        // and later see one left.
        p.m_150109_().f_35974_.set(p.m_150109_().selected, stack);
    }

    private ServerPlayer player(String name, String... tags) {
        // Players start at (0, 64, -300), outside every zone, with 0 as the last argument; each
        // given tag is passed to m_20049_, and grade and faction names are given here.
        ServerPlayer p = host.addPlayer(name, 0, 64, -300, 0);
        for (String t : tags) p.m_20049_(t);
        return p;
    }

    private void walk(ServerPlayer p, double x) {
        p.m_6021_(x, 64, 0);
        // One tick after the move lets zone detection react, so entry checks, host claiming and a
        // zero-delay spawn all happen inside walk.
        host.tick(1);
    }

    private List<Mob> mobs(String zone) {
        // A mob belongs to a zone only if it carries the "mission_mob_<zone>" marker, so zombies
        // from spawnZombieWithStick are never counted.
        return level.entities().stream().filter(e -> e instanceof Mob && e.m_19880_().contains("mission_mob_" + zone))
                .map(Mob.class::cast).toList();
    }

    private List<String> titles(ServerPlayer p) {
        // Title packets recorded on the player's connection, in send order, so a countdown can be
        // compared as an exact sequence.
        return p.f_8906_.sent.stream().filter(s -> s instanceof ClientboundSetTitleTextPacket)
                .map(s -> ((ClientboundSetTitleTextPacket) s).text().getString()).toList();
    }

    private boolean got(ServerPlayer p, String text) {
        return host.received(p).stream().anyMatch(m -> m.contains(text));
    }

    @Test
    void aGradedPlayerClearsTheWaveAndIsRewarded() {
        // A 60-second cooldown yields the "1 minute and 0 seconds" message; a diamond is the
        // grade_grade1 reward and an emerald the repeat reward.
        MissionZone zone = zone("alpha", 100, "setcooldown alpha 60",
                "hold diamond", "setreward alpha grade_grade1", "hold emerald", "setrepeatreward alpha");
        ServerPlayer p = player("Yuji", "grade_grade1");
        // x = 103 is 3 blocks from the centre at 100, inside radius 8; with no delay the wave
        // spawns during this tick.
        walk(p, 103);

        List<Mob> wave = mobs("alpha");
        assertEquals(2, wave.size());
        assertTrue(wave.stream().allMatch(m -> m.getTarget() == p));
        assertTrue(zone.isEntryClosed());

        // Killing both mobs with p as killer clears the wave; on a first clear p gets one grade
        // reward and one repeat reward.
        wave.forEach(m -> host.kill(m, p));
        assertEquals(1, p.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.DIAMOND).count());
        assertEquals(1, p.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.EMERALD).count());
        assertTrue(got(p, "You must wait 1 minute and 0 seconds before re-entering this mission zone."), host.received(p).toString());
        assertFalse(zone.isEntryClosed());
        // Host and tracker entry are both cleared, which is what lets the zone be started again.
        assertNull(zone.getHost());
        assertFalse(MissionTracker.isInMission(p));
    }

    @Test
    void thePlayerKilledWavePaysTheZoneRewardOnceThenOnlyTheRepeatReward() {
        zone("foxtrot", 1300, "hold diamond", "setreward foxtrot", "hold emerald", "setrepeatreward foxtrot");
        ServerPlayer p = player("Hakari", "grade_grade1");
        // Two runs, leaving to x = 1350 (50 blocks out) between them; no cooldown is set, so
        // re-entry starts at once. Diamonds stay at 1 while emeralds go 1 then 2.
        for (int run = 1; run <= 2; run++) {
            walk(p, 1303);
            mobs("foxtrot").forEach(m -> host.kill(m, p));
            walk(p, 1350);
            assertEquals(1, count(p, Items.DIAMOND));
            assertEquals(run, count(p, Items.EMERALD));
        }
    }

    @Test
    void aWaveWhoseLastMobDiesWithoutAKillerEndsTheMission() {
        MissionZone zone = zone("golf", 1400, "setcooldown golf 60");
        ServerPlayer p = player("Ino", "grade_grade1"), next = player("Kasumi", "grade_grade1");
        walk(p, 1403);
        // With a null killer the mission still ends and the cooldown is still applied to p.
        mobs("golf").forEach(m -> host.kill(m, null));
        assertTrue(got(p, "You must wait 1 minute and 0 seconds before re-entering this mission zone."), host.received(p).toString());
        assertFalse(zone.isEntryClosed());

        // A second player entering 3 blocks west of the centre becomes host and gets a fresh
        // two-mob wave, proving the zone reopened.
        walk(next, 1397);
        assertEquals(next.m_20148_(), zone.getHost());
        assertEquals(2, mobs("golf").size());
    }

    @Test
    void aPlayerWhoLeftDuringTheCountdownDoesNotKeepTheZoneClosed() {
        // A 1-second delay; 25 ticks is enough for the countdown to finish at 20 ticks per second.
        MissionZone zone = zone("india", 1600, "setdelay india 1", "setcooldown india 60");
        ServerPlayer p = player("Noritoshi", "grade_grade1"), visitor = player("Momo", "grade_grade1"),
                next = player("Kasumi", "grade_grade1");
        walk(p, 1603);
        // The visitor enters during the countdown and leaves before it ends; clearing the wave
        // must still reopen the zone.
        walk(visitor, 1597);
        walk(visitor, 1650);
        host.tick(25);
        mobs("india").forEach(m -> host.kill(m, null));
        assertFalse(zone.isEntryClosed());

        walk(next, 1597);
        assertEquals(next.m_20148_(), zone.getHost());
        // The new host gets its own 1-second countdown, so the wave appears only after another 25
        // ticks.
        host.tick(25);
        assertEquals(2, mobs("india").size());
    }

    private int count(ServerPlayer p, Item item) {
        // Adds up stack sizes over every slot, so two stacks of the same item count together.
        return p.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void aSpawnDelayCountsDownBeforeTheWaveAndTheVeilStandsWhileItRuns() {
        MissionZone zone = zone("bravo", 200, "setdelay bravo 2");
        ServerPlayer p = player("Megumi", "grade_grade1");
        // The block at centre x + 8, on the radius, where the veil shell stands while a wave runs.
        BlockPos shell = new BlockPos(208, 64, 0);
        walk(p, 203);
        // After 25 of the 40 countdown ticks only one title has been sent and no mobs exist yet.
        host.tick(25);
        assertEquals(List.of("Spawning in 1..."), titles(p));
        assertTrue(mobs("bravo").isEmpty());

        // After 45 ticks in all, "Starting!" follows, the wave is out and the shell is glass;
        // clearing the wave turns it back to air.
        host.tick(20);
        assertEquals(List.of("Spawning in 1...", "Starting!"), titles(p));
        assertEquals(2, mobs("bravo").size());
        assertSame(Blocks.BLUE_STAINED_GLASS, level.m_8055_(shell).m_60734_());

        mobs("bravo").forEach(m -> host.kill(m, p));
        assertSame(Blocks.AIR, level.m_8055_(shell).m_60734_());
        assertFalse(zone.isEntryClosed());
    }

    @Test
    void aZoneWithoutAVeilGetsNoShellWhenItsCountdownEnds() {
        MissionZone zone = zone("juliet", 1700, "setdelay juliet 1");
        // An empty veil block id means no shell: after the countdown the wave spawns but the
        // radius position stays air.
        zone.setVeilBlockId("");
        ServerPlayer p = player("Miwa", "grade_grade1");
        walk(p, 1703);
        host.tick(25);
        assertEquals(2, mobs("juliet").size());
        assertSame(Blocks.AIR, level.m_8055_(new BlockPos(1708, 64, 0)).m_60734_());
    }

    @Test
    void entryRulesPushPlayersOutWithTheirMessage() {
        // Four zones 100 blocks apart, each testing one entry rule: faction, grade, cooldown and
        // lock.
        zone("faction", 300, "addfaction faction faction_sorcerer");
        zone("graded", 400, "addlockedgrade graded grade_specialgrade");
        MissionZone cooling = zone("cooling", 500, "setcooldown cooling 120");
        zone("locked", 600, "lock locked");
        ServerPlayer a = player("Nobara", "grade_grade1", "faction_curse");
        ServerPlayer b = player("Maki", "grade_grade1");
        ServerPlayer c = player("Toge", "grade_grade1");
        ServerPlayer d = player("Panda", "grade_grade1");
        // The cooldown is 120 seconds, but the message reads 1 minute 59 seconds because it shows
        // the time still left when p arrives.
        cooling.applyCooldown(c.m_20148_());

        walk(a, 303);
        walk(b, 403);
        walk(c, 503);
        // Each refused player reads 13 past its zone's x from m_20185_, i.e. 5 blocks beyond the
        // radius of 8.
        assertEquals(313, a.m_20185_(), 1e-9);
        assertEquals(413, b.m_20185_(), 1e-9);
        assertEquals(513, c.m_20185_(), 1e-9);
        assertTrue(got(a, "This zone is locked to factions: faction_sorcerer"), host.received(a).toString());
        assertTrue(got(b, "This zone is locked to: Special Grade"), host.received(b).toString());
        assertTrue(got(c, "You must wait 1 minute and 59 seconds before re-entering this mission zone."), host.received(c).toString());

        // A locked zone sends its message just once over six ticks and never spawns a wave.
        walk(d, 603);
        host.tick(5);
        assertEquals(1, host.received(d).stream().filter(m -> m.contains("This mission is currently locked.")).count());
        assertTrue(mobs("locked").isEmpty());
    }

    @Test
    void aMinimumOfTwoStartsOnlyWhenTheSecondPlayerEnters() {
        MissionZone zone = zone("duo", 700, "setdelay duo 1", "setminplayers duo 2");
        ServerPlayer first = player("Inumaki", "grade_grade1");
        ServerPlayer second = player("Yuta", "grade_grade1");
        walk(first, 703);
        // With a minimum of 2 and one player, the 1-second countdown ends in cancellation after 40
        // ticks and nothing spawns.
        host.tick(40);
        assertTrue(got(first, "Mission countdown cancelled — not enough players."), host.received(first).toString());
        assertTrue(mobs("duo").isEmpty());

        // The second player's entry starts a new countdown; 25 ticks later both players run the
        // mission and entry is closed.
        walk(second, 697);
        host.tick(25);
        assertEquals(2, mobs("duo").size());
        assertTrue(MissionTracker.isMissionRunning(first));
        assertTrue(MissionTracker.isMissionRunning(second));
        assertTrue(zone.isEntryClosed());
    }

    @Test
    void tooManyPlayersAtTheCountdownsEndLetTheZoneBeStartedAgain() {
        MissionZone zone = zone("crowd", 800, "setdelay crowd 1", "setmaxplayers crowd 1");
        ServerPlayer first = player("Todo", "grade_grade1");
        ServerPlayer second = player("Mai", "grade_grade1");
        walk(first, 803);
        walk(second, 797);
        // Two players are inside at the end of a countdown for a maximum of 1, so it is cancelled.
        host.tick(25);
        assertTrue(got(second, "Mission cancelled — too many players entered."), host.received(second).toString());

        // Both leave and only the second comes back; it becomes host with a new countdown, showing
        // the cancelled run released the zone.
        walk(first, 850);
        walk(second, 850);
        walk(second, 797);
        assertEquals(second.m_20148_(), zone.getHost());
        assertNotNull(MissionZoneManager.getCountdown("crowd"));

        // Once the wave is out, the first player is refused and ends at 813, 5 beyond the radius.
        host.tick(25);
        walk(first, 803);
        assertEquals(813, first.m_20185_(), 1e-9);
        mobs("crowd").forEach(m -> host.kill(m, second));
        assertFalse(zone.isEntryClosed());
        assertNull(zone.getHost());
    }

    @Test
    void theNoMobWarningIsClearedOnLeaving() {
        zone("empty", 900, "setdelay empty 1");
        ServerPlayer p = player("Kento", "grade_grade1");
        walk(p, 903);
        // The only mob setting is removed during the countdown, so when it ends there is nothing
        // to spawn for the host's grade.
        host.run(op, "/missionzone removemob empty grade_grade1 minecraft:zombie");
        host.tick(25);
        assertTrue(got(p, "No mobs configured for host’s grade."), host.received(p).toString());
        // The warning leaves a "warned_mob_empty" marker on the player, and walking 50 blocks out
        // removes it.
        assertTrue(p.m_19880_().contains("warned_mob_empty"));

        walk(p, 950);
        assertFalse(p.m_19880_().contains("warned_mob_empty"));
    }

    @Test
    void whenTheOnlyParticipantDiesTheMissionFails() {
        MissionZone zone = zone("delta", 1000);
        ServerPlayer p = player("Junpei", "grade_grade1");
        walk(p, 1003);
        // The wave's first mob is used as the killer of the only participant.
        Mob killer = mobs("delta").get(0);

        // The mission fails: the wave is removed, entry reopens, the host is cleared and the
        // player leaves the tracker.
        host.kill(p, killer);
        assertTrue(got(p, "Mission failed. Everyone died."), host.received(p).toString());
        assertTrue(mobs("delta").isEmpty());
        assertFalse(zone.isEntryClosed());
        assertNull(zone.getHost());
        assertFalse(MissionTracker.isInMission(p));

        host.respawn(p);
        // After respawn the player has 20 health.
        assertEquals(20f, p.getHealth());
    }

    @Test
    void whenOneOfTwoParticipantsDiesTheOtherStillHasTheWave() {
        zone("hotel", 1500, "setdelay hotel 1");
        ServerPlayer first = player("Mahito", "grade_grade1"), second = player("Jogo", "grade_grade1");
        walk(first, 1503);
        walk(second, 1497);
        host.tick(25);
        // One of two participants dies; a tick later the wave is intact and the survivor's mission
        // still runs.
        host.kill(second, mobs("hotel").get(0));
        host.tick(1);
        assertEquals(2, mobs("hotel").size());
        assertTrue(MissionTracker.isMissionRunning(first));
    }

    @Test
    void aRunningMissionGuardsItsMobsBlocksAndTeleports() {
        zone("echo", 1100);
        ServerPlayer p = player("Choso", "grade_grade1");
        walk(p, 1103);
        Mob a = mobs("echo").get(0), b = mobs("echo").get(1);

        // A mission mob cannot hurt another (its health stays 20) but can hurt the player, 3
        // damage taking 20 to 17.
        assertFalse(host.hurt(a, b, 5f));
        assertEquals(20f, b.getHealth());
        assertTrue(host.hurt(a, p, 3f));
        assertEquals(17f, p.getHealth());

        // Two untagged zombies holding sticks, one inside the radius at 1097 and one outside at
        // 1140: only the one outside leaves an item entity.
        Mob inside = spawnZombieWithStick(1097), outside = spawnZombieWithStick(1140);
        host.kill(inside, p);
        assertTrue(level.entities().stream().noneMatch(e -> e instanceof ItemEntity));
        host.kill(outside, p);
        assertEquals(1, level.entities().stream().filter(e -> e instanceof ItemEntity).count());

        BlockPos floor = new BlockPos(1102, 63, 0);
        // The block under the player cannot be broken while the mission runs; it stays stone and a
        // message is sent.
        assertFalse(host.breakBlock(p, floor));
        assertSame(Blocks.STONE, level.m_8055_(floor).m_60734_());
        assertTrue(got(p, "You can't break blocks during a mission!"));

        // A teleport to a far position is refused and the position stays at 1103.
        assertFalse(host.teleport(p, 0, 64, 500));
        assertEquals(1103, p.m_20185_(), 1e-9);
        assertTrue(got(p, "You cannot teleport during a mission!"));
    }

    private Mob spawnZombieWithStick(double x) {
        // The zombie gets no mission marker, so mobs() never returns it and kills of it do not
        // affect the wave.
        Mob mob = (Mob) EntityType.m_20632_("minecraft:zombie").orElseThrow().m_20615_(level);
        mob.m_6021_(x, 64, 0);
        mob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        level.m_7967_(mob);
        return mob;
    }

    @Test
    void anAlwaysOnVeilOpensOnlyWithItsToken() {
        // A diamond is the token and the veil is always on, so the shell exists before anyone
        // enters.
        MissionZone zone = zone("veil", 1200, "hold diamond", "settoken veil", "setveilmode veil always");
        ServerPlayer p = player("Gojo");
        BlockPos shell = new BlockPos(1212, 65, 0); // the outermost shell block one row above the centre
        while (level.m_8055_(shell).m_60795_()) shell = shell.m_7918_(-1, 0, 0);
        walk(p, 1203);
        // A player without a token is turned back to 1213 and told to use one.
        assertEquals(1213, p.m_20185_(), 1e-9);
        assertTrue(got(p, "A mystical barrier blocks your path. Use a special token to enter!"));

        // An empty hand cannot open the veil; the clicked block stays glass.
        host.rightClickBlock(p, shell);
        assertTrue(got(p, "You need a special token to dispel this barrier!"));
        assertSame(Blocks.BLUE_STAINED_GLASS, level.m_8055_(shell).m_60734_());

        // With two diamonds in hand one is used up, the block becomes air and the zone reports its
        // veil down.
        hold(p, "diamond", 2);
        host.rightClickBlock(p, shell);
        assertTrue(got(p, "The barrier falls away... You may now enter the mission zone."));
        assertEquals(1, p.m_21205_().m_41613_());
        assertSame(Blocks.AIR, level.m_8055_(shell).m_60734_());
        assertFalse(zone.isVeilUp());
    }
}
