/*
 * Keeps an in-memory set of active veil zone names and persists it as a pretty-printed JSON array
 * of strings in veils.json. markVeilActive, clearVeil and isVeilActive work on one shared static
 * HashSet, so names match exactly and duplicates collapse. save writes every name in the set's
 * iteration order. load first empties the set, then refills it from the file. Both print the stack
 * trace of a caught exception instead of throwing it.
 */
package com.brarilin.missions.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class VeilStateManager {
    private static final Set<String> activeVeils = new HashSet<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "veils.json";

    public static void markVeilActive(String zoneName) {
        activeVeils.add(zoneName);
    }

    public static void clearVeil(String zoneName) {
        activeVeils.remove(zoneName);
    }

    public static boolean isVeilActive(String zoneName) {
        return activeVeils.contains(zoneName);
    }

    public static void save(MinecraftServer server) {
        // save and load resolve the same path; changing one without the other would make load miss
        // what save wrote.
        Path path = server.m_129843_(LevelResource.f_78182_).resolve(FILE_NAME);
        try (Writer writer = new FileWriter(path.toFile())) {
            JsonArray array = new JsonArray();
            for (String name : activeVeils) {
                array.add(name);
            }
            GSON.toJson(array, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void load(MinecraftServer server) {
        // The set is cleared before the existence check, so a missing file leaves no names from an
        // earlier load.
        activeVeils.clear();
        Path path = server.m_129843_(LevelResource.f_78182_).resolve(FILE_NAME);
        File file = path.toFile();
        if (!file.exists()) return;

        try (Reader reader = new FileReader(file)) {
            // A malformed file throws JsonParseException, and one whose root is not an array, or
            // holding non-string entries, IllegalStateException; either stops loading, keeping
            // entries read so far.
            JsonArray array = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement el : array) {
                activeVeils.add(el.getAsString());
            }
        } catch (IOException | IllegalStateException | JsonParseException e) {
            e.printStackTrace();
        }
    }
}
