package com.brarilin.missions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

/**
 * Tracks which zones currently have an active veil and persists that set.
 *
 * Data is stored at   &lt;server directory&gt;/jjk_missions/veil_state.json
 */
public class VeilStateManager {

    // Keeps track of currently active veils
    private static final Set<String> activeVeils = new HashSet<>();

    /**
     * Same effect as markVeilActive or markVeilInactive, chosen by the flag.
     */
    public static void setVeilActive(String zoneName, boolean active) {
        if (active) {
            activeVeils.add(zoneName);
        } else {
            activeVeils.remove(zoneName);
        }
    }

    public static boolean isVeilActive(String zoneName) {
        return activeVeils.contains(zoneName);
    }

    /** Add a zone to the active-veil set. */
    public static void markVeilActive(String zoneName) {
        activeVeils.add(zoneName);
    }

    /** Remove a zone from the active-veil set. */
    public static void markVeilInactive(String zoneName) {
        activeVeils.remove(zoneName);
    }

    // ——— Persistence ————————————————————————————————————————————

    public static void save(MinecraftServer server) {
        // Creates the jjk_missions folder when it is missing, to match the path load reads from.
        File dir = new File(server.m_6237_(), "jjk_missions");
        if (!dir.exists()) dir.mkdirs();

        File file = new File(dir, "veil_state.json");
        JsonObject root = new JsonObject();
        JsonArray active = new JsonArray();
        for (String s : activeVeils) active.add(s);
        root.add("active_veils", active);

        // A write error is logged; the state in memory stays as it was.
        try (FileWriter writer = new FileWriter(file)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            gson.toJson(root, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the set first, so no veils of a previously loaded world stay; a missing file or a
     * parse error then leaves it empty or with the names read so far.
     */
    public static void load(MinecraftServer server) {
        activeVeils.clear();
        File file = new File(server.m_6237_(), "jjk_missions/veil_state.json");
        if (!file.exists()) return;

        try (FileReader reader = new FileReader(file)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            if (root.has("active_veils")) {
                JsonArray active = root.getAsJsonArray("active_veils");
                for (JsonElement el : active) {
                    activeVeils.add(el.getAsString());
                }
            }
        } catch (Exception e) {
        }
    }
}
