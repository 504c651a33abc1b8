/*
 * Round-trips mission zones through MissionZoneManager's save and load against a temporary server
 * directory, comparing toJson output as strings. The zone helper fills a grade config, a mob spawn
 * entry with two effects and an attribute, a tagged reward stack and a locked grade, so the
 * comparison covers each of those parts. The test saves, clears and reloads once. It then saves a
 * second zone, corrupts the main file and checks that loading falls back to the state written by
 * the first save.
 */
package com.brarilin.missions;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class ZoneSaveTest {

    /**
     * Each call builds a new zone from the same fixed inputs, so two calls with the same name give
     * equal JSON; the test relies on this instead of keeping the instance that was saved.
     */
    private static MissionZone zone(String name) throws Exception {
        MissionZone zone = new MissionZone(name, new BlockPos(10, 64, -20), 12, new ResourceLocation("minecraft:overworld"));
        MissionZone.GradeConfig grade = new MissionZone.GradeConfig();
        MissionZone.GradeConfig.MobSpawnData mob = new MissionZone.GradeConfig.MobSpawnData(
                new ResourceLocation("minecraft:zombie"), 3, new String[]{"minecraft:speed", "minecraft:strength"});
        mob.attributes.add(new MissionZone.GradeConfig.MobSpawnData.AttributeModifierData("minecraft:generic.max_health", 40));
        grade.mobSpawns.add(mob);
        zone.setGradeConfig("grade_grade1", grade);
        ItemStack reward = new ItemStack(Items.DIAMOND, 2);
        reward.m_41751_(TagParser.m_129359_("{display:{Name:'{\"text\":\"Prize\"}'},level:3}"));
        zone.setReward(reward);
        zone.addLockedGrade("grade_grade4");
        return zone;
    }

    @Test
    void aSavedZoneLoadsBackEqualAndTheBackupServesWhenTheMainFileIsBroken(@TempDir Path dir) throws Exception {
        MinecraftServer server = new MinecraftServer(dir.toFile());
        MissionZoneManager.clearAll();
        MissionZoneManager.addZone(zone("alpha"));
        MissionZoneManager.save(server);
        // Built from a fresh zone rather than read back, so the expected string does not depend on
        // what the manager stored.
        String first = zone("alpha").toJson().toString();

        MissionZoneManager.clearAll();
        MissionZoneManager.load(server);
        assertEquals(first, MissionZoneManager.getZoneByName("alpha").toJson().toString());

        MissionZoneManager.addZone(zone("beta"));
        MissionZoneManager.save(server);
        Path main = dir.resolve("serverconfig/jjk_mission_data/mission_zones.json");
        // Replacing the main file with unparsable text forces load onto its fallback, which must
        // still yield alpha and must not yield beta.
        Files.writeString(main, "[{ broken");
        MissionZoneManager.clearAll();
        MissionZoneManager.load(server);
        assertEquals(first, MissionZoneManager.getZoneByName("alpha").toJson().toString());
        assertNull(MissionZoneManager.getZoneByName("beta"), "the backup is the file before the second save");
    }
}
