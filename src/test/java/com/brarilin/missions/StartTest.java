/*
 * Checks server start and stop: zones made by command are written to the zone file at stop and
 * loaded on the next start, and a player given 0 as the last argument cannot see /missionzone.
 */
package com.brarilin.missions;

import net.minecraft.server.Host;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class StartTest {

    @Test
    void zonesMadeByCommandAreSavedAtStopAndLoadedAtTheNextStart(@TempDir Path dir) throws Exception {
        Host host = Host.start(dir.toFile());
        ServerPlayer dev = host.addPlayer("Dev", 0, 64, 0, 4);
        host.run(dev, "/missionzone create alpha 8");
        host.run(dev, "/missionzone list");
        host.run(dev, "/dumpmoddata");
        // Five ticks give /dumpmoddata time to send its "Entity count" line.
        host.tick(5);
        assertTrue(host.received(dev).contains("alpha"), host.received(dev).toString());
        assertTrue(host.received(dev).stream().anyMatch(m -> m.matches("Entity count: \\d+")));
        host.stop();

        File saved = dir.resolve("serverconfig/jjk_mission_data/mission_zones.json").toFile();
        assertTrue(Files.readString(saved.toPath()).contains("\"alpha\""));

        // The registry is cleared so the zone can only come back from the saved file.
        MissionZoneManager.clearAll();
        Host again = Host.start(dir.toFile());
        assertNotNull(MissionZoneManager.getZoneByName("alpha"));
        again.stop();
    }

    @Test
    void aPlayerWithoutPermissionDoesNotSeeTheCommand(@TempDir Path dir) throws Exception {
        Host host = Host.start(dir.toFile());
        ServerPlayer guest = host.addPlayer("Guest", 0, 64, 0, 0);
        assertEquals(0, host.run(guest, "/missionzone list"));
        // The command is hidden, so it returns 0 and reads as unknown.
        assertTrue(host.received(guest).get(0).startsWith("Unknown or incomplete command"), host.received(guest).toString());
        host.stop();
    }
}
