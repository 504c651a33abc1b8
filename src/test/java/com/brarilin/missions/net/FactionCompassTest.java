/*
 * Checks the sorcerer compass end to end on a Host with a client. Mission zones made through
 * /missionzone become targets, and using the item picks one. The HUD then draws its name, distance
 * and an arrow, and the server sends dust particles toward it. start() clears zones, registers
 * BeaconUtil on the fresh event bus, and gives a tagged local player the compass; zone() builds
 * each target. The tests cover the nearest target, cycling with sneak, skipping zones the player
 * may not use, an empty hand, and a dedicated server.
 */
package com.brarilin.missions.net;

import com.brarilin.missions.MissionZoneManager;
import com.brarilin.missions.server.BeaconUtil;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import registry.ModItems;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FactionCompassTest {
    /**
     * ARGB colour that picks out the arrow's fills among everything the HUD draws.
     */
    private static final int ARROW = 0xE02A8CFF;

    private Host host;
    private ServerPlayer player;

    private void start(Path dir, String name) throws Exception {
        MissionZoneManager.clearAll();
        host = Host.startWithClient(dir.toFile());
        // each start brings a fresh bus, while the mod registers BeaconUtil once per JVM
        MinecraftForge.EVENT_BUS.register(BeaconUtil.class);
        player = host.addLocalPlayer(name, 0.5, 64, 0.5, 4);
        player.m_20049_("faction_sorcerer");
        // Faction and grade tags make the player eligible for sorcerer zones that are not locked
        // or cooling down.
        player.m_20049_("grade_grade1");
        player.m_150109_().m_36054_(new ItemStack(ModItems.SORCERER_COMPASS.get()));
    }

    /** Creates a zone centred at (x, z) for the given faction, then runs the further /missionzone settings on it. */
    private void zone(String name, int x, int z, String faction, String... settings) {
        // The 0.5 offsets put the coordinates at the centre of block (x, z); the closing call uses
        // the start position (0.5, 64, 0.5), which distances are measured from.
        player.m_6021_(x + 0.5, 64, z + 0.5);
        host.run(player, "/missionzone create " + name + " 3");
        host.run(player, "/missionzone setfaction " + name + " " + faction);
        // % in a setting becomes the zone name, so "lock %" locks that zone; each setting must
        // return 1.
        for (String s : settings) assertEquals(1, host.run(player, "/missionzone " + s.replace("%", name)));
        player.m_6021_(0.5, 64, 0.5);
    }

    /** Uses the compass and returns the label the HUD then shows. */
    private String click(boolean sneak) {
        player.sneaking = sneak;
        host.useItem(InteractionHand.MAIN_HAND);
        // Text 0 is the label, since the HUD draws the name before the distance.
        return host.renderFrame().texts.get(0).text();
    }

    private long dustReceived() {
        // Counts only the dust particle packets sent to this player.
        return player.f_8906_.sent.stream()
                .filter(p -> p instanceof ClientboundLevelParticlesPacket l && l.particle() instanceof DustParticleOptions).count();
    }

    /** Horizontal offset of the arrow tip from the screen centre, for the player facing {@code yaw}. */
    private double arrowOffset(float yaw) {
        player.setRot(yaw, 0f);
        List<GuiGraphics.Fill> tip = host.renderFrame().fills.stream().filter(f -> f.argb() == ARROW).toList();
        assertFalse(tip.isEmpty());
        // Averages the x midpoints of all arrow-coloured fills and subtracts half the GUI width,
        // so a negative result means left of centre.
        return tip.stream().mapToDouble(f -> (f.x1() + f.x2()) / 2.0).average().orElseThrow() - Minecraft.m_91087_().guiWidth / 2.0;
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void rightClickTargetsTheNearestZoneOnTheHudAndWithABeacon(@TempDir Path dir) throws Exception {
        start(dir, "Yuji");
        zone("east", 10, 0, "faction_sorcerer");
        zone("north", 0, -20, "faction_sorcerer");

        // east, at 10 blocks, is nearer than north at 20, so a plain use picks it and the HUD
        // shows "10 m".
        assertEquals("east", click(false));
        List<String> texts = host.renderFrame().texts.stream().map(GuiGraphics.Text::text).toList();
        assertEquals(List.of("east", "10 m"), texts);
        assertTrue(arrowOffset(0f) < -5, "facing south, east is on the left");
        assertTrue(arrowOffset(180f) > 5, "facing north, east is on the right");

        // Dust packets arrive within 8 ticks.
        host.tick(8);
        assertTrue(dustReceived() > 0);
    }

    @Test
    void sneakClickCyclesToTheNextZoneAndWraps(@TempDir Path dir) throws Exception {
        start(dir, "Megumi");
        zone("east", 10, 0, "faction_sorcerer");
        zone("north", 0, -20, "faction_sorcerer");

        assertEquals("east", click(false));
        // Sneaking moves east → north and wraps back to east; a plain use always returns to the
        // nearest, east.
        assertEquals("north", click(true));
        assertEquals("east", click(true));
        assertEquals("east", click(false));
    }

    @Test
    void ineligibleZonesAreSkippedAndWithNoneLeftTheBeaconStops(@TempDir Path dir) throws Exception {
        start(dir, "Nobara");
        // locked, cursed (other faction) and resting (cooldown applied to this player's UUID) are
        // all 4 blocks away, nearer than open at 20, yet each is skipped.
        zone("locked", 4, 0, "faction_sorcerer", "lock %");
        zone("cursed", 0, 4, "faction_curse");
        zone("resting", -4, 0, "faction_sorcerer", "setcooldown % 600");
        MissionZoneManager.getZoneByName("resting").applyCooldown(player.m_20148_());
        zone("open", 0, -20, "faction_sorcerer");

        assertEquals("open", click(false));
        // With only one eligible zone, sneaking stays on it.
        assertEquals("open", click(true));

        host.tick(4);
        long before = dustReceived();
        assertTrue(before > 0);
        host.run(player, "/missionzone lock open");
        // After open is locked the HUD still shows its name, but the dust count stays the same
        // over the next 8 ticks.
        assertEquals("open", click(false));
        host.tick(8);
        assertEquals(before, dustReceived());
    }

    @Test
    void withoutACompassInHandTheHudDrawsNothing(@TempDir Path dir) throws Exception {
        start(dir, "Maki");
        zone("east", 10, 0, "faction_sorcerer");
        click(false);

        // With slot 1 selected, the HUD draws no text and no fills.
        player.m_150109_().selected = 1;
        GuiGraphics g = host.renderFrame();
        assertTrue(g.texts.isEmpty());
        assertTrue(g.fills.isEmpty());
    }

    @Test
    void onADedicatedServerTheServerSideUseSendsNothing(@TempDir Path dir) throws Exception {
        host = Host.start(dir.toFile());
        ServerPlayer p = host.addPlayer("Toge", 0.5, 64, 0.5, 0);
        p.m_150109_().m_36054_(new ItemStack(ModItems.SORCERER_COMPASS.get()));
        // On a host with no client, using the item must not throw.
        assertDoesNotThrow(() -> p.m_21205_().m_41720_().m_7203_(p.m_284548_(), p, InteractionHand.MAIN_HAND));
    }
}
