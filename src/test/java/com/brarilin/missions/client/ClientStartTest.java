/*
 * Starts a host with a client and checks what the mod registered as the game started: the items in
 * two creative tabs in their exact order, an empty combat tab, the mission compass overlay id, and
 * the R key bound to the telepad use mapping.
 */
package com.brarilin.missions.client;

import com.brarilin.missions.pad.TelepadRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Host;
import net.minecraft.world.item.CreativeModeTabs;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import registry.ModItems;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ClientStartTest {

    @Test
    void theClientPartsAreRegisteredAsTheGameStartsThem(@TempDir Path dir) throws Exception {
        Host host = Host.startWithClient(dir.toFile());
        // List equality checks order as well as contents, so the three compasses must be added in
        // exactly this order.
        assertEquals(List.of(ModItems.CURSE_COMPASS.get(), ModItems.SORCERER_COMPASS.get(), ModItems.CURSEUSER_COMPASS.get()),
                host.creativeTabs.get(CreativeModeTabs.f_256869_));
        assertEquals(List.of(TelepadRegistry.TELEPAD_ITEM.get()), host.creativeTabs.get(CreativeModeTabs.f_256791_));
        // An empty COMBAT tab shows the mod's items went only to the two tabs checked above.
        assertTrue(host.creativeTabs.get(CreativeModeTabs.COMBAT).isEmpty());
        assertTrue(host.overlays.stream().anyMatch(o -> o.id().equals(new ResourceLocation("jjk_mission_system", "mission_compass"))));
        assertEquals("key.jjk.telepad.use", host.keys.get(GLFW.GLFW_KEY_R).name);
        host.stop();
    }
}
