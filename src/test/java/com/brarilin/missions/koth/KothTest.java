/*
 * Drives King of the Hill matches through /koth commands on a Host, with one district, north,
 * spanning (-100, -100) to (100, 100), defined before each test. op() starts the host and adds an
 * operator. Presets are made per district, zones are added at the operator's position, and running
 * matches are read back through KothMatchManager and chat. After each test the static manager
 * stops every match still active. Ticks run at 20 to a second.
 */
package com.brarilin.missions.koth;

import com.brarilin.missions.koth.net.KothScoreState;
import com.jje.citydistricts.core.DistrictManager;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class KothTest {
    /**
     * Shared by op() and by restarts within one test, so a restarted host reads the files the
     * first one wrote.
     */
    @TempDir Path dir;
    private Host host;

    @BeforeEach
    void districts() {
        DistrictManager.clear();
        DistrictManager.define("north", -100, -100, 100, 100);
    }

    @AfterEach
    void stopMatches() {
        // host is null when a test ends before op(); otherwise any match left running is stopped
        // through the static KothMatchManager so it does not carry into the next test.
        if (host != null) for (String d : KothMatchManager.activeDistricts()) KothMatchManager.stop(host.server, d);
    }

    private ServerPlayer op() throws Exception {
        host = Host.start(dir.toFile());
        return host.addPlayer("Op", 0, 64, 0, 2);
    }

    private void runAll(ServerPlayer p, String... commands) {
        // Each command must return 1; the command text is the assertion message, so a failure
        // names the command.
        for (String c : commands) assertEquals(1, host.run(p, c), c);
    }

    /**
     * Throws when the player has received nothing yet.
     */
    private static String last(Host host, ServerPlayer p) {
        List<String> r = host.received(p);
        return r.get(r.size() - 1);
    }

    private static long count(Host host, ServerPlayer p, String text) {
        return host.received(p).stream().filter(text::equals).count();
    }

    @Test
    void presetsAreCreatedSetShownListedAndRemoved() throws Exception {
        ServerPlayer op = op();
        runAll(op, "/koth preset create north North Gate", "/koth preset set north pointsToWin 50",
                "/koth preset set north pointsPerSecond 2.5", "/koth preset set north rotation ROUND_ROBIN",
                "/koth preset set north indicator BOTH", "/koth preset set north announceRotations SERVER",
                "/koth preset set north announceClaims IN_ZONE", "/koth preset set north announceWin ADMINS",
                "/koth preset show north");
        // The eight commands before show each add one reply, at indices 0 to 7, so show's five
        // lines sit at 8 to 12.
        assertEquals(List.of("[KOTH] Preset 'north' (North Gate):", " pointsToWin=50 pointsPerSecond=2.5",
                " rotation=ROUND_ROBIN indicator=BOTH", " announceRotations=SERVER announceClaims=IN_ZONE announceWin=ADMINS",
                " zones: (none)"), host.received(op).subList(8, 13));
        runAll(op, "/koth preset list");
        assertEquals(" - north (North Gate), zones=0", last(host, op));
        runAll(op, "/koth preset remove north", "/koth preset list");
        assertEquals("[KOTH] No presets saved.", last(host, op));
    }

    @Test
    void zonesAreAddedListedAndRemoved() throws Exception {
        ServerPlayer op = op();
        // Zones are added at the operator's position, which the listing prints as BlockPos{x=10,
        // y=70, z=-5}.
        host.teleport(op, 10, 70, -5);
        runAll(op, "/koth preset create north", "/koth zone add north hill 4 30", "/koth zone list north");
        assertEquals(" - hill @ BlockPos{x=10, y=70, z=-5} r=4 dur=30s particles=true", last(host, op));
        // Removing with HILL works, and adding Hill after hill fails, so zone names are compared
        // ignoring case.
        runAll(op, "/koth zone remove north HILL", "/koth zone list north");
        assertEquals("[KOTH] District 'north' has no zones.", last(host, op));
    }

    @Test
    void commandFailures() throws Exception {
        ServerPlayer op = op();
        ServerPlayer guest = host.addPlayer("Guest", 0, 64, 0, 0);
        // A player added with level 0 gets 0 back even for the read-only active command.
        assertEquals(0, host.run(guest, "/koth active"));
        assertEquals(0, host.run(op, "/koth zone add north hill 4 30"));
        assertEquals("[KOTH] No preset for district 'north'. Create it first: /koth preset create north", last(host, op));
        assertEquals(0, host.run(op, "/koth preset set north pointsToWin 5"));
        assertEquals(0, host.run(op, "/koth start north"));
        runAll(op, "/koth preset create north");
        assertEquals(0, host.run(op, "/koth start north"));
        assertEquals("[KOTH] Could not start. Check: preset exists, has zones, and not already running.", last(host, op));
        runAll(op, "/koth zone add north hill 4 30");
        assertEquals(0, host.run(op, "/koth zone add north Hill 2 10"));
        assertEquals("[KOTH] Zone name already exists in this preset: Hill", last(host, op));
        // With the operator in the level for Level.NETHER, zone add is refused.
        op.m_8999_(host.server.m_129880_(Level.NETHER), 0, 64, 0, 0f, 0f);
        assertEquals(0, host.run(op, "/koth zone add north pit 4 30"));
        assertEquals("[KOTH] Zones can only be added in the Overworld.", last(host, op));
        // A second start while running and a second stop after stopping both return 0.
        runAll(op, "/koth start north");
        assertEquals(0, host.run(op, "/koth start north"));
        runAll(op, "/koth stop north");
        assertEquals(0, host.run(op, "/koth stop north"));
        assertEquals("[KOTH] Not running in district north", last(host, op));
    }

    @Test
    void aSoleFactionInTheZoneScoresUntilItWins() throws Exception {
        ServerPlayer op = op();
        runAll(op, "/koth preset create north", "/koth preset set north pointsToWin 10",
                "/koth preset set north announceClaims ADMINS", "/koth zone add north hill 3 60", "/koth start north");
        // (50, 64, 50) is inside the district but outside the radius-3 zone, so only Sorc counts.
        host.teleport(op, 50, 64, 50);
        ServerPlayer sorc = host.addPlayer("Sorc", 1, 64, 1, 0);
        sorc.m_20049_("faction_sorcerer");
        KothMatch match = KothMatchManager.get("north");
        String claim = "[KOTH] Sorcerers claimed control (District: north)";

        host.tick(20);
        assertEquals(1.0, match.getLastSorcererScore());
        assertEquals(1, count(host, op, claim));
        assertEquals(0, count(host, sorc, claim));
        // 20 ticks of one second times 48 gives 960 particle sends.
        assertEquals(20 * 48, host.server.m_129783_().particlesSent.size());

        // With the title the score goes from 1.0 to 3.0 in one second.
        sorc.m_20049_("title_king_of_thy_hill");
        host.tick(20);
        assertEquals(3.0, match.getLastSorcererScore());

        // A curse player in the zone holds the sorcerer score at 3.0 and is counted as one in the
        // zone.
        ServerPlayer curse = host.addPlayer("Curse", 2, 64, 2, 0);
        curse.m_20049_("faction_curse");
        host.tick(20);
        assertEquals(3.0, match.getLastSorcererScore());
        assertEquals(1, match.getLastCurseInZone());

        // With the curse player gone the score gains 2 again, 3.0 to 5.0, and the claim is not
        // announced a second time.
        host.teleport(curse, 60, 64, 60);
        host.tick(20);
        assertEquals(5.0, match.getLastSorcererScore());
        assertEquals(1, count(host, op, claim));

        // Three more seconds at 2 a second would give 11, but the score stops at pointsToWin, 10.
        host.tick(60);
        assertEquals(10.0, match.getLastSorcererScore());
        // Each of the three players, including the curse player standing outside the zone, gets
        // the win line exactly once.
        for (ServerPlayer p : List.of(op, sorc, curse)) assertEquals(1, count(host, p, "[KOTH] Sorcerers WON in district north!"));
        runAll(op, "/koth active");
        assertEquals("[KOTH] No active matches.", last(host, op));
    }

    @Test
    void roundRobinRotatesAfterTheZoneDuration() throws Exception {
        ServerPlayer op = op();
        runAll(op, "/koth preset create north", "/koth preset set north rotation ROUND_ROBIN",
                "/koth preset set north announceRotations SERVER", "/koth zone add north a 3 5");
        host.teleport(op, 40, 64, 0);
        runAll(op, "/koth zone add north b 3 5", "/koth start north");
        String rotated = "[KOTH] Zone rotated (District: north)";
        // Zones last 5 seconds, 100 ticks: after 99 nothing has rotated, the 100th rotates once,
        // and the current index moves to 1, zone b.
        host.tick(99);
        assertEquals(0, count(host, op, rotated));
        host.tick(1);
        assertEquals(1, count(host, op, rotated));
        assertEquals(1, KothMatchManager.get("north").currentIndex);
    }

    @Test
    void aWinInTheZonesLastSecondSendsNothingAfterTheEnd() throws Exception {
        ServerPlayer op = op();
        runAll(op, "/koth preset create north", "/koth preset set north pointsToWin 5",
                "/koth preset set north rotation ROUND_ROBIN", "/koth preset set north announceRotations SERVER",
                "/koth zone add north a 3 5");
        // Zone b is added at (40, 64, 0); the operator then goes back to zone a and takes the
        // sorcerer tag.
        host.teleport(op, 40, 64, 0);
        runAll(op, "/koth zone add north b 3 5", "/koth start north");
        host.teleport(op, 0, 64, 0);
        op.m_20049_("faction_sorcerer");
        // 5 points at 1 a second arrive on the same 100th tick as the rotation, and the match end
        // is the last message, so no rotation line came after it.
        host.tick(100);
        assertEquals("[KOTH] Match ended: Sorcerers won in north", last(host, op));
    }

    @Test
    void bothOverlaysShowTheMatchOnlyInsideItsDistrict() throws Exception {
        host = Host.startWithClient(dir.toFile());
        ServerPlayer me = host.addLocalPlayer("Me", 0, 64, 0, 2);
        runAll(me, "/koth preset create north", "/koth preset set north pointsToWin 50", "/koth zone add north hill 3 60",
                "/koth start north");
        me.m_20049_("faction_sorcerer");
        host.tick(20);
        // KothScoreState holds the client's copy of the score, already 1.0 after one second.
        assertEquals(1.0, KothScoreState.sorcererScore);
        List<String> drawn = host.renderFrame().texts.stream().map(GuiGraphics.Text::text).toList();
        // The two overlays draw these texts; 00:59 is one second into the 60-second zone.
        assertTrue(drawn.containsAll(List.of("Amount to win: 50", "Sorcerer: 1", "Curse: 0", "In zone: S=1  C=0",
                "TO WIN:", "50", "TIME:", "00:59", "SORCERERS", "1 (1)", "CURSES", "0 (0)")), drawn.toString());

        // (500, 64, 500) lies outside the district's ±100 bounds, so neither overlay draws.
        host.teleport(me, 500, 64, 500);
        host.tick(20);
        drawn = host.renderFrame().texts.stream().map(GuiGraphics.Text::text).toList();
        assertFalse(drawn.contains("Amount to win: 50") || drawn.contains("TO WIN:"), drawn.toString());
    }

    @Test
    void presetsSurviveARestart() throws Exception {
        ServerPlayer op = op();
        runAll(op, "/koth preset create north North Gate", "/koth preset set north pointsToWin 77",
                "/koth zone add north hill 4 30");
        host.stop();
        // The preset file is written under world/data when the host stops.
        assertTrue(new File(dir.toFile(), "world/data/jjk_koth_presets.dat").isFile());
        host = Host.start(dir.toFile());
        op = host.addPlayer("Op", 0, 64, 0, 2);
        runAll(op, "/koth preset show north");
        List<String> shown = host.received(op);
        assertEquals(" pointsToWin=77 pointsPerSecond=1.0", shown.get(1));
        assertEquals("  - hill @ BlockPos{x=0, y=64, z=0} r=4 dur=30s particles=true", shown.get(shown.size() - 1));
    }
}
