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

        // Any write error is ignored, so a failed save leaves no trace in the log.
        try (FileWriter writer = new FileWriter(file)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            gson.toJson(root, writer);
        } catch (Exception e) {
        }
    }

    /**
     * Adds names to the current set without clearing it first, so entries already in memory stay.
     * A missing file or a parse error leaves the set as it was.
     */
    public static void load(MinecraftServer server) {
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
