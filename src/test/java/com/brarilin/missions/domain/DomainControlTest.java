/*
 * Drives the domain control mode through /domain chat commands on a started Host and checks
 * scores, broadcasts, action bars and saved files. start() creates the host and an admin, then
 * resets the mode to a fixed baseline: 1000 points to win, 100 seconds per shrine, round robin,
 * flat scaling of 1, overtime on and set visibilities. Helpers place shrines, add players carrying
 * faction tags and run timed matches, with 20 ticks to a second. The host is stopped after each
 * test.
 */
package com.brarilin.missions.domain;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Host;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DomainControlTest {
    /**
     * Directory under the host's root where shrines.json and domain_config.json are written,
     * resolved against each test's TempDir.
     */
    private static final String FILES = "serverconfig/jjk_domain_control";

    private Host host;
    private ServerPlayer admin;

    /**
     * Must run before any helper, since they all use host and admin; the baseline begins with
     * clear so no shrine from an earlier start carries over.
     */
    private void start(Path dir) throws Exception {
        host = Host.start(dir.toFile());
        // The last argument is 2 for the admin and 0 for players made by player(), which keeps
        // ordinary players apart from the one running commands.
        admin = host.addPlayer("Admin", 500, 64, 500, 2);
        for (String c : List.of("clear", "config 1000 100 ROUND_ROBIN", "setscaling flat 1", "setovertime true",
                "setvisibility control_claims ALL", "setvisibility rotations ADMINS", "setvisibility win ALL",
                "setvisibility scores ADMINS", "setvisibility countdown ALL")) {
            host.run(admin, "/domain " + c);
        }
    }

    /**
     * add_here runs after a call given (x, 64, z), and a closing call with (500, 64, 500) keeps
     * the admin far from the shrines the tests build near the origin.
     */
    private void shrine(String name, double x, double z, int radius) {
        admin.m_6021_(x, 64, z);
        host.run(admin, "/domain add_here " + name + " " + radius + " true");
        admin.m_6021_(500, 64, 500);
    }

    private ServerPlayer player(String name, double x, double z, String... tags) {
        ServerPlayer p = host.addPlayer(name, x, 64, z, 0);
        for (String t : tags) p.m_20049_(t);
        return p;
    }

    /**
     * Throws if the player has no action-bar message yet, so call it only after ticks that send
     * one.
     */
    private String lastActionBar(ServerPlayer p) {
        return p.actionBarMessages.get(p.actionBarMessages.size() - 1).getString();
    }

    /** Runs a match for the given seconds and returns the sorcerers' score as /domain status shows it. */
    private String scoreAfter(int seconds) {
        host.run(admin, "/domain start");
        // At 20 ticks a second; the stop after status makes each scoreAfter call a separate match.
        host.tick(20 * seconds);
        // Clearing just before status makes index 1 the second line status sends; the stop
        // messages come after it and leave that index alone.
        admin.systemMessages.clear();
        host.run(admin, "/domain status");
        host.run(admin, "/domain stop");
        return admin.systemMessages.get(1).getString();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void shrinesAndConfigSurviveARestart(@TempDir Path dir) throws Exception {
        start(dir);
        admin.m_6021_(100, 64, 100);
        host.run(admin, "/missionzone create zoneA 5");
        admin.m_6021_(200, 64, 0);
        host.run(admin, "/missionzone create zoneB 7");
        // "nowhere" names no zone, so 2 of 3 are found, and the shrine list keeps the found names
        // in order (zoneA, zoneB), as checked below.
        host.run(admin, "/domain setshrines zoneA nowhere zoneB");
        assertTrue(host.received(admin).containsAll(List.of("[Domain] setshrines: 2/3 found.", "setshrines applied (2/3)")));
        // The fractional position is stored as (10, 65, -4), so each coordinate is rounded down:
        // -3.2 becomes -4.
        admin.m_6021_(10.7, 65, -3.2);
        host.run(admin, "/domain add_here hill 4 true");
        for (String c : List.of("config 50 20 ROUND_ROBIN", "setovertime false", "setscaling linear 1 0.5 3",
                "setvisibility win ADMINS", "setvisibility countdown NEARBY")) {
            host.run(admin, "/domain " + c);
        }
        host.stop();

        // Only the two domain files are copied into a fresh root, so the second host sees the
        // saved domain state and nothing else from the first world.
        Path next = dir.resolve("next");
        Files.createDirectories(next.resolve(FILES));
        for (String f : List.of("shrines.json", "domain_config.json")) {
            Files.copy(dir.resolve(FILES).resolve(f), next.resolve(FILES).resolve(f));
        }
        // Every value set here differs from the saved one (200/60/RANDOM against
        // 50/20/ROUND_ROBIN, overtime on against off, flat against linear, ALL against ADMINS and
        // NEARBY), so the checks below pass only if starting the host loads the copied files over
        // them.
        DomainControlManager.clearAll();
        DomainControlManager.setConfig(200, 60, DomainControlManager.RotationMode.RANDOM);
        DomainControlManager.setOvertime(true);
        DomainControlManager.setScalingLinear(9, 0, null);
        DomainControlManager.setScalingFlat(9);
        DomainControlManager.setVisibilityWin(DomainControlManager.Audience.ALL);
        DomainControlManager.setVisibilityCountdown(DomainControlManager.CountdownAudience.ALL);
        // Read before the host starts, so the final comparison shows that saving the loaded config
        // writes back the same text.
        String savedConfig = Files.readString(next.resolve(FILES).resolve("domain_config.json"));
        host = Host.start(next.toFile());

        List<DomainShrine> shrines = DomainControlManager.getShrines();
        assertEquals(List.of("zoneA", "zoneB", "hill"), shrines.stream().map(DomainShrine::getName).toList());
        assertEquals(new BlockPos(100, 64, 100), shrines.get(0).getCenter());
        assertEquals(7, shrines.get(1).getRadius());
        assertEquals(new BlockPos(10, 65, -4), shrines.get(2).getCenter());
        assertEquals(4, shrines.get(2).getRadius());
        assertEquals(50, DomainControlManager.getPointsToWin());
        assertEquals(20, DomainControlManager.getSecondsPerShrine());
        assertEquals(DomainControlManager.RotationMode.ROUND_ROBIN, DomainControlManager.getRotationMode());
        assertFalse(DomainControlManager.isOvertimeEnabled());
        assertEquals(DomainControlManager.ScalingMode.LINEAR, DomainControlManager.getScalingMode());
        DomainControlManager.saveConfig(host.server);
        assertEquals(savedConfig, Files.readString(next.resolve(FILES).resolve("domain_config.json")));
    }

    @Test
    void aSingleFactionScoresByTheScalingModeAndASecondFactionContests(@TempDir Path dir) throws Exception {
        start(dir);
        shrine("hill", 0, 0, 3);
        ServerPlayer first = player("S1", 0.5, 0.5, "faction_sorcerer");
        // Adds S2 to S4 at x = 0.5, 1.5 and 2.5 with z = 1.5, all near the radius-3 shrine at the
        // origin, giving four sorcerers in the zone.
        for (int i = 2; i <= 4; i++) player("S" + i, i - 1.5, 1.5, "faction_sorcerer");

        // Each total is two seconds' worth, so per second they are 2, 7, 5, 6 and 3; with four
        // players these fit 1 + 2 × 3 = 7 for linear, the same capped at 5 by its third argument,
        // 3 × √4 = 6 for sqrt and min(4, 3) for capped.
        Map<String, String> fourPlayersTwoSeconds = Map.of(
                "flat 2", "4.0",
                "linear 1 2", "14.0",
                "linear 1 2 5", "10.0",
                "sqrt 3", "12.0",
                "capped 1 3", "6.0");
        // Map.of gives no fixed order, but each scaling runs its own match, so the order does not
        // affect the results.
        fourPlayersTwoSeconds.forEach((scaling, points) -> {
            host.run(admin, "/domain setscaling " + scaling);
            assertEquals(" - faction_sorcerer: " + points, scoreAfter(2), scaling);
        });

        host.run(admin, "/domain setscaling flat 2");
        // With this tag on one of the four players, the flat-2 total for two seconds rises from
        // 4.0 to 8.0.
        first.m_20049_("title_king_of_thy_hill");
        assertEquals(" - faction_sorcerer: 8.0", scoreAfter(2));

        // A curse-faction player near the shrine contests it, so nobody scores and the action bar
        // of a sorcerer inside reports the contest.
        player("C1", 2.5, -1.5, "faction_curse");
        assertEquals("Scores: (none yet)", scoreAfter(2));
        assertTrue(lastActionBar(first).endsWith("\u2014 Contested"), lastActionBar(first));
    }

    @Test
    void claimsGoToTheirAudienceAndShrinesRotateWithACountdown(@TempDir Path dir) throws Exception {
        start(dir);
        host.run(admin, "/domain config 1000 10 ROUND_ROBIN");
        shrine("north", 0, -50, 3);
        shrine("south", 0, 50, 3);
        ServerPlayer sorcerer = player("Sam", 0.5, -49.5, "faction_sorcerer");
        // The guest has no faction tag and stands far from both shrines, so what it receives shows
        // which messages the baseline visibilities send to everyone.
        ServerPlayer guest = player("Guest", 300, 300);

        host.run(admin, "/domain start");
        host.tick(20);
        assertTrue(host.received(guest).contains("[Domain] Sorcerers claimed control of north"));
        // One second into a 10-second shrine, the countdown reads 00:09.
        assertEquals("Shrine: north | Next switch in 00:09 \u2014 Controlling: Sorcerers", lastActionBar(guest));
        assertFalse(host.server.m_129783_().particlesSent.isEmpty());

        // Nine more seconds end the 10-second turn; rotations are ADMINS in the baseline, so only
        // the admin hears it, and south starts at 00:10 with nobody controlling it.
        host.tick(20 * 9);
        assertTrue(host.received(admin).contains("[Domain] Shrine rotated to south"));
        assertFalse(host.received(guest).contains("[Domain] Shrine rotated to south"));
        assertEquals("Shrine: south | Next switch in 00:10 \u2014 Neutral", lastActionBar(sorcerer));
    }

    @Test
    void reachingThePointsToWinEndsTheMatchWithFinalScores(@TempDir Path dir) throws Exception {
        start(dir);
        host.run(admin, "/domain start");
        // Starting with no shrines is refused with a message and leaves no match running.
        assertTrue(host.received(admin).contains("[Domain] No Shrines configured!"));

        // 3 points to win at the baseline's flat 1 point per second means three seconds of holding
        // win the match.
        host.run(admin, "/domain config 3 100 ROUND_ROBIN");
        shrine("hill", 0, 0, 3);
        player("Sam", 0.5, 0.5, "faction_sorcerer");
        ServerPlayer guest = player("Guest", 300, 300);
        host.run(admin, "/domain start");
        host.tick(20);
        host.run(admin, "/domain status");
        assertTrue(host.received(admin).containsAll(List.of(
                "[Domain] Shrine: hill | Elapsed: 1s | Rot: ROUND_ROBIN", " - faction_sorcerer: 1.0")));

        // Two more seconds bring the score to 3 and the match ends itself; the win line goes to
        // everyone, while the Final Scores table reaches only the admin because scores are ADMINS
        // in the baseline.
        host.tick(40);
        assertFalse(DomainControlManager.isRunning());
        assertTrue(host.received(guest).contains("[Domain] Sorcerers reached 3 points and WON on hill"));
        assertFalse(host.received(guest).contains("[Domain] Final Scores"));
        List<String> toAdmin = host.received(admin);
        int header = toAdmin.indexOf("[Domain] Final Scores");
        assertEquals(" Sorcerers : 3", toAdmin.get(header + 1));
        assertTrue(toAdmin.get(header + 2).matches(" +1\\) Sam : \\d+"), toAdmin.get(header + 2));
        assertTrue(toAdmin.contains("[Domain] Stopped."));
    }

    @Test
    void aWinInTheShrinesLastSecondSendsNothingAfterTheEnd(@TempDir Path dir) throws Exception {
        start(dir);
        // 10 points at 1 per second and a 10-second shrine make the win land in the same second
        // the shrine would rotate.
        host.run(admin, "/domain config 10 10 ROUND_ROBIN");
        shrine("north", 0, -50, 3);
        shrine("south", 0, 50, 3);
        ServerPlayer sam = player("Sam", 0.5, -49.5, "faction_sorcerer");
        host.run(admin, "/domain start");
        host.tick(20 * 10);
        // Stopped being the admin's newest message, with north still at 00:01 on the action bar,
        // shows nothing about rotation followed the end.
        assertEquals("[Domain] Stopped.", admin.systemMessages.get(admin.systemMessages.size() - 1).getString());
        assertEquals("Shrine: north | Next switch in 00:01 \u2014 Controlling: Sorcerers", lastActionBar(sam));
    }

    @Test
    void scoresWithMaxRowsAndFinalscoresAreTopLevelCommands(@TempDir Path dir) throws Exception {
        start(dir);
        shrine("hill", 0, 0, 3);
        player("Sam", 0.5, 0.5, "faction_sorcerer");
        host.run(admin, "/domain start");
        host.tick(40);
        // A return of 1 means the command succeeded; two seconds on the hill give Sam a
        // contribution of 2.
        assertEquals(1, host.run(admin, "/domain scores 5"));
        assertTrue(host.received(admin).containsAll(List.of("[Domain] Player contributions this match:", "  1) Sam : 2")));
        assertEquals(1, host.run(admin, "/domain finalscores"));
        assertEquals(1, host.run(admin, "/domain setvisibility scores ALL"));
    }

    @Test
    void clearedShrinesStayClearedAfterARestart(@TempDir Path dir) throws Exception {
        start(dir);
        shrine("hill", 0, 0, 3);
        // Restarting the same directory after clear must load the cleared state, not the shrine
        // added before it.
        host.run(admin, "/domain clear");
        host.stop();
        host = Host.start(dir.toFile());
        assertTrue(DomainControlManager.getShrines().isEmpty());
    }
}
