/*
 * Exercises telepads through /telepad and /pad commands and the R key, on a Host with a client and
 * one local player. start() creates the requested pads at fixed spots A, B and C by moving the
 * player to each and running create. It then returns the player to A looking down, so later
 * commands target pad a. pressR() presses the key, runs one tick and returns the newest action-bar
 * message. Tests cover links, cycling, fees, refusals, command replies, deletion and a restart.
 */
package com.brarilin.missions.pad;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TelepadTest {
    /**
     * Three spots 20 blocks apart at the same height.
     */
    private static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(20, 64, 0), C = new BlockPos(0, 64, 20);

    @TempDir
    Path dir;
    private Host host;
    private ServerPlayer p;

    /** Single player with pads a, b (and c) created at their spots and the player back on a, looking down at it. */
    private void start(String... pads) throws Exception {
        host = Host.startWithClient(dir.toFile());
        p = host.addLocalPlayer("Steve", 0.5, 64, 0.5, 2);
        for (String id : pads) {
            // Any id other than "a" or "b" is placed at C.
            BlockPos at = id.equals("a") ? A : id.equals("b") ? B : C;
            moveTo(at);
            host.run(p, "/telepad create " + id);
        }
        moveTo(A);
    }

    private void moveTo(BlockPos pos) {
        // The final 90 is the same pitch given to setRot after the restart, where commands find
        // the pad; the -90 used later makes them fail.
        p.m_8999_(host.server.m_129783_(), pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 90f);
    }

    /** Presses R on the client; returns the last action-bar message (or "" if none was sent). */
    private String pressR() {
        // Counting before the press tells "no message sent", returned as "", apart from an empty
        // message.
        int before = p.actionBarMessages.size();
        host.pressKey(GLFW.GLFW_KEY_R);
        // One tick lets the key press take effect before the check.
        host.tick(1);
        return p.actionBarMessages.size() == before ? "" : p.actionBarMessages.get(p.actionBarMessages.size() - 1).getString();
    }

    private String lastMessage() {
        return p.systemMessages.get(p.systemMessages.size() - 1).getString();
    }

    private BlockPos at() { return p.m_20183_(); }

    @AfterEach
    void stop() {
        if (host != null) host.stop();
    }

    @Test
    void aLinkCarriesThePlayerBothWaysAndStopsAtOnceWhenRemoved() throws Exception {
        start("a", "b");
        host.run(p, "/telepad link b");
        // One link from a joins both pads: from B a second press returns to A with no link made
        // from b.
        assertEquals("§aLinked [a] ↔ [b]", lastMessage());
        assertEquals("", pressR());
        assertEquals(B, at());
        pressR();
        assertEquals(A, at());
        host.run(p, "/pad unlink b");
        // After unlink the press only reports the missing destination and the player stays on A.
        assertEquals("Pad has no destination.", pressR());
        assertEquals(A, at());
    }

    @Test
    void aPlayerOnTopOfAPadTravelsWithTheKey() throws Exception {
        start("a", "b");
        host.run(p, "/telepad link b");
        // One block above the pad at pitch 0, the key still carries the player to B.
        p.m_8999_(host.server.m_129783_(), 0.5, 65, 0.5, 0f, 0f);
        assertEquals("", pressR());
        assertEquals(B, at());
    }

    @Test
    void sneakingCyclesBetweenTwoDestinations() throws Exception {
        start("a", "b", "c");
        host.run(p, "/telepad link b");
        host.run(p, "/telepad linkboth c");
        p.sneaking = true;
        // With b then c as destinations, each sneaking press only moves the selection, c (2/2)
        // then b (1/2), and a plain press travels to the selected b.
        assertEquals("Destination: c (2/2)", pressR());
        assertEquals("Destination: b (1/2)", pressR());
        assertEquals(A, at());
        p.sneaking = false;
        pressR();
        assertEquals(B, at());
    }

    @Test
    void aFeeIsAskedForAndTaken() throws Exception {
        start("a", "b");
        host.run(p, "/telepad link b");
        // One diamond in slot 0 of f_35974_; the setfee reply names diamond as the fee item.
        p.m_150109_().f_35974_.set(0, new ItemStack(Items.DIAMOND, 1));
        host.run(p, "/telepad setfee 2");
        assertEquals("§aFee set: 2 × minecraft:diamond", lastMessage());
        assertEquals("Need 2× diamond.", pressR());
        assertEquals(A, at());
        assertEquals(1, p.m_150109_().f_35974_.get(0).m_41613_());
        // Three diamonds in all: paying 2 empties the f_35974_ stack (1) and takes 1 from the
        // f_35976_ stack, leaving 1.
        p.m_150109_().f_35976_.set(0, new ItemStack(Items.DIAMOND, 2));
        pressR();
        assertEquals(B, at());
        assertTrue(p.m_150109_().f_35974_.get(0).m_41619_());
        assertEquals(1, p.m_150109_().f_35976_.get(0).m_41613_());
    }

    @Test
    void aMissingDestinationLeavesTheFee() throws Exception {
        start("a", "b");
        host.run(p, "/telepad link b");
        p.m_150109_().f_35974_.set(0, new ItemStack(Items.DIAMOND, 1));
        host.run(p, "/telepad setfee 1");
        // b is deleted while a still links to it; pressing on A then drops the link and keeps the
        // diamond.
        moveTo(B);
        host.run(p, "/telepad delete");
        moveTo(A);
        assertEquals("Destination missing. Link removed.", pressR());
        assertEquals(1, p.m_150109_().f_35974_.get(0).m_41613_());
    }

    @Test
    void factionGradesCooldownAndCombatEachRefuse() throws Exception {
        start("a", "b");
        host.run(p, "/telepad link b");
        host.run(p, "/telepad setfaction sorcerer");
        assertEquals("Faction cannot use this pad.", pressR());
        // Each refusal is cleared in turn: faction tag, then grade_2, which is one of the allowed
        // grades.
        p.m_20049_("faction_sorcerer");
        host.run(p, "/telepad setgrades grade_1 grade_2");
        assertEquals("Your grade cannot use this pad.", pressR());
        p.m_20049_("grade_2");
        host.run(p, "/telepad setcooldown 60");
        pressR();
        assertEquals(B, at());
        moveTo(A);
        // The wait reads 59 or 60 depending on the tick just spent.
        assertTrue(pressR().matches("You must wait (59|60)s\\."));
        assertEquals(A, at());

        host.run(p, "/telepad setcooldown 0");
        host.run(p, "/telepad combatlock 30");
        // A zombie hurting the player starts the 30-second combat lock.
        Mob zombie = EntityType.ZOMBIE.m_20615_(p.m_284548_());
        p.m_284548_().m_7967_(zombie);
        host.hurt(p, zombie, 1f);
        assertTrue(pressR().matches("Cannot use while in combat \\((29|30)s\\)\\."));
        assertEquals(A, at());
    }

    @Test
    void commandsReportWhatTheySetAndNeedAPadInSight() throws Exception {
        start("a", "b");
        host.run(p, "/pad link b");
        for (String c : List.of("setid a", "label off", "labely 2", "setcooldown 5 10", "combatlock 3", "clearfee")) {
            host.run(p, "/pad " + c);
        }
        // start's two creates and the link leave replies 0 to 2, so these six replies are 3 to 8
        // and info's eight lines are 9 to 16.
        assertEquals(List.of("§aTelepad ID set: a", "§aLabel: off", "§aLabel height set: 2.0",
                "§aCooldowns → player: 5s, global: 10s", "§aCombat lock: 3s", "§aFee cleared."),
                host.received(p).subList(3, 9));
        host.run(p, "/telepad info");
        assertEquals(List.of("ID: a", "Destinations: [b]", "Faction: any (allow neutral)", "Grades: (any)",
                "Cooldown (player/global): 5s / 10s", "Combat lock: 3s", "Fee: (none)", "Label: off • y=2.0"),
                host.received(p).subList(9, 17));

        host.run(p, "/telepad delete");
        assertEquals("§aTelepad removed [a].", lastMessage());
        assertNull(p.m_284548_().m_7702_(A));
        assertTrue(p.m_284548_().m_46859_(A));
        moveTo(B);
        // From B no destination remains, so deleting a also removed b's link back to it.
        host.run(p, "/telepad links");
        assertEquals("Destinations: (none)", lastMessage());

        // Looking straight up, every pad command returns 0 with a "Look at" message.
        p.setRot(0f, -90f);
        for (String c : List.of("info", "link a", "setid x", "delete")) {
            assertEquals(0, host.run(p, "/telepad " + c));
            assertTrue(lastMessage().startsWith("§cLook at"), c);
        }
    }

    @Test
    void aNewIdFreesTheOldOne() throws Exception {
        start("a", "b");
        // Renaming a to x unregisters a, so linking to a from B fails.
        host.run(p, "/telepad setid x");
        moveTo(B);
        assertEquals(0, host.run(p, "/telepad link a"));
        assertEquals("§cTarget pad id not found or not registered: a", lastMessage());
    }

    @Test
    void padsAndLinksSurviveARestart() throws Exception {
        start("a", "b");
        host.run(p, "/telepad link b");
        host.run(p, "/telepad setcooldown 7");
        host.stop();
        // The same directory is reopened; the player stands on A again and looks down so info
        // targets pad a.
        host = Host.startWithClient(dir.toFile());
        p = host.addLocalPlayer("Steve", 0.5, 64, 0.5, 2);
        p.setRot(0f, 90f);
        host.run(p, "/telepad info");
        assertEquals(List.of("ID: a", "Destinations: [b]"), host.received(p).subList(0, 2));
        // The cooldown of 7 survives, while the global cooldown was never set.
        assertTrue(host.received(p).contains("Cooldown (player/global): 7s / 0s"));
        pressR();
        assertEquals(B, at());
        // The pad block at B keeps its id, b.
        assertEquals("b", ((TelepadBlockEntity) p.m_284548_().m_7702_(B)).getId());
    }
}
