/*
 * Keeps a map of named circle outlines made of coloured dust particles, redraws every circle at
 * the end of each server tick, and saves the circles to and restores them from a JSON file in the
 * server's config folder. drawCircle adds or replaces an entry, relocatePreview moves one while
 * keeping its colour, and clearPreview drops it. onServerStart sets the file path and reloads the
 * entries whose zone and level still resolve. savePreviews and onServerStopping write the whole
 * map back. Colours are names from a fixed palette or six-digit hex codes, turned into dust
 * particle options.
 */
package com.brarilin.missions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber
public class ParticleUtil {

    /**
     * One stored circle: the level it is drawn in, where it sits, its radius in blocks and the
     * particle to send. colorName is kept beside the built particle because the JSON stores the
     * name, not the particle, and relocation rebuilds the particle from it.
     */
    private static class PendingCircle {
        final ServerLevel level;
        final BlockPos center;
        final int radius;
        final ParticleOptions particle;
        int ticksLeft;
        String colorName;

        public PendingCircle(ServerLevel level, BlockPos center, int radius, ParticleOptions particle, int ticksLeft) {
            this.level = level;
            this.center = center;
            this.radius = radius;
            this.particle = particle;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * Keyed by zone name, so each zone has at most one circle, and every writer uses put, which
     * replaces the earlier one. onServerTick reads this map each tick, and both save paths
     * serialize it.
     */
    private static final Map<String, PendingCircle> activePreviews = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until onServerStart or savePreviews sets it; onServerStopping writes nothing while it
     * is null.
     */
    private static File previewFile;

    /**
     * A colour that cannot be parsed makes this a no-op and leaves any circle already stored under
     * zoneName untouched. Otherwise the new circle replaces it and is drawn from the next tick
     * end.
     */
    public static void drawCircle(ServerLevel level, BlockPos center, int radius, String color, String zoneName) {
        var particle = getColorParticle(color);
        if (particle == null) return;
        PendingCircle circle = new PendingCircle(level, center, radius, particle, -1);
        circle.colorName = color;
        activePreviews.put(zoneName, circle);
    }

    /**
     * Removing a zone that has no circle changes nothing. The removal reaches the file only at the
     * next save.
     */
    public static void clearPreview(ServerLevel level, String zoneName) {
        activePreviews.remove(zoneName);
    }

    /**
     * Does nothing when the zone has no circle yet, so it cannot create one. The stored radius is
     * one less than requested: newRadius 10 gives a circle of radius 9, and that 9 is what gets
     * saved and later reloaded.
     */
    public static void relocatePreview(String zoneName, ServerLevel level, BlockPos newCenter, int newRadius) {
        PendingCircle prev = activePreviews.get(zoneName);
        if (prev == null) return;
        String color = prev.colorName;
        ParticleOptions particle = getColorParticle(color);
        if (particle == null) return;
        PendingCircle circle = new PendingCircle(level, newCenter, newRadius - 1, particle, -1);
        circle.colorName = color;
        activePreviews.put(zoneName, circle);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both the START and END phases, and returning on START keeps the
        // drawing to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        for (PendingCircle circle : activePreviews.values()) {
            // Steps of 10 degrees from 0 to 350 give 36 points per circle. For radius 9 the point
            // at angle 0 lands at x = center + 9 + 0.5 and z = center + 0 + 0.5. The 0.5 moves it
            // to the middle of the block, and y sits one block above the center.
            for (int angle = 0; angle < 360; angle += 10) {
                double radians = Math.toRadians(angle);
                double x = circle.center.m_123341_() + circle.radius * Math.cos(radians) + 0.5;
                double z = circle.center.m_123343_() + circle.radius * Math.sin(radians) + 0.5;
                double y = circle.center.m_123342_() + 1.0;
                // Each of the 36 points goes out as its own packet to every player of the circle's
                // level that passes the check against the center below 128. The number of packets
                // per tick therefore grows with the number of points times the number of nearby
                // players.
                for (ServerPlayer viewer : circle.level.m_6907_()) {
                    if (viewer.m_20183_().m_123333_(circle.center) < 128) {
                        // Zero offsets, zero speed and a count of 1 put exactly one particle at
                        // each point.
                        viewer.f_8906_.m_9829_(new ClientboundLevelParticlesPacket(
                                circle.particle, true, x, y, z,
                                0.0f, 0.0f, 0.0f,
                                0.0f, 1));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Writes the same layout as savePreviews: an object keyed by zone name that holds x, y, z,
        // radius and color for each circle. An IOException is dropped without logging, so stopping
        // goes on.
        if (previewFile == null) return;
        JsonObject root = new JsonObject();
        for (Map.Entry<String, PendingCircle> entry : activePreviews.entrySet()) {
            String zone = entry.getKey();
            PendingCircle circle = entry.getValue();
            JsonObject obj = new JsonObject();
            obj.addProperty("x", circle.center.m_123341_());
            obj.addProperty("y", circle.center.m_123342_());
            obj.addProperty("z", circle.center.m_123343_());
            obj.addProperty("radius", circle.radius);
            obj.addProperty("color", circle.colorName);
            root.add(zone, obj);
        }
        try (FileWriter writer = new FileWriter(previewFile)) {
            GSON.toJson(root, writer);
        } catch (IOException ignored) {
        }
    }

    /**
     * This method can run before onServerStart has set the path, so it builds the same
     * config/preview_particles.json path under server.m_6237_() itself. The file is overwritten
     * with the full current map, so a zone removed by clearPreview disappears from it.
     */
    public static void savePreviews(MinecraftServer server) {
        if (previewFile == null) {
            previewFile = Path.of(
                    server.m_6237_().getAbsolutePath(),
                    "config", "preview_particles.json"
            ).toFile();
        }

        JsonObject root = new JsonObject();
        for (var e : activePreviews.entrySet()) {
            PendingCircle c = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("x", c.center.m_123341_());
            o.addProperty("y", c.center.m_123342_());
            o.addProperty("z", c.center.m_123343_());
            o.addProperty("radius", c.radius);
            o.addProperty("color", c.colorName);
            root.add(e.getKey(), o);
        }

        try (FileWriter w = new FileWriter(previewFile)) {
            GSON.toJson(root, w);
        } catch (IOException ex) {
            System.err.println("[MissionSystem] Failed to save previews: " + ex);
        }
        System.out.println("[PARTICLE-DEBUG] savePreviews() wrote " + activePreviews.keySet());
    }

    @SubscribeEvent
    public static void onServerStart(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // The path is always reset here, and nothing is loaded when the file is absent. Entries
        // already in activePreviews stay unless the file holds the same zone name.
        previewFile = Path.of(
                server.m_6237_().getAbsolutePath(),
                "config", "preview_particles.json"
        ).toFile();
        if (!previewFile.exists()) {
            return;
        }

        if (!previewFile.exists()) return;

        try (FileReader reader = new FileReader(previewFile)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (var entry : root.entrySet()) {
                String zoneName = entry.getKey();
                JsonObject obj = entry.getValue().getAsJsonObject();
                int x = obj.get("x").getAsInt();
                int y = obj.get("y").getAsInt();
                int z = obj.get("z").getAsInt();
                int radius = obj.get("radius").getAsInt();
                String color = obj.get("color").getAsString();
                // An entry is kept only if MissionZoneManager knows a zone by that name, the
                // zone's dimension resolves to a level and the colour still parses; otherwise it
                // is skipped. The level comes from the zone, not from the file, so zones not yet
                // loaded when this runs are dropped.
                MissionZone zone = MissionZoneManager.getZoneByName(zoneName);
                if (zone == null) continue;
                ServerLevel level = server.m_129880_(
                        LevelUtil.getLevelKeyFromDimension(server, zone.getDimension())
                );
                if (level == null) continue;
                ParticleOptions particle = getColorParticle(color);
                if (particle == null) continue;
                // The saved radius is restored as is, so relocation's minus one is not applied a
                // second time.
                PendingCircle circle = new PendingCircle(level, new BlockPos(x, y, z), radius, particle, -1);
                circle.colorName = color;
                activePreviews.put(zoneName, circle);
            }
            System.out.println("[PARTICLE-DEBUG] After JSON loop, activePreviews contains: " + activePreviews.keySet());
        } catch (IOException | JsonParseException e) {
            System.err.println("[MissionSystem] Failed to load preview_particles.json: " + e.getMessage());
        }
    }

    /**
     * Maps lower-case names to RGB components from 0 to 1. parseColor lowercases its input before
     * looking a name up here, so names match regardless of case.
     */
    private static final Map<String, Vector3f> NAMED_COLORS = new HashMap<>();
    static {
        NAMED_COLORS.put("red", new Vector3f(1.0f, 0.0f, 0.0f));
        NAMED_COLORS.put("blue", new Vector3f(0.0f, 0.0f, 1.0f));
        NAMED_COLORS.put("yellow", new Vector3f(1.0f, 1.0f, 0.0f));
        NAMED_COLORS.put("green", new Vector3f(0.0f, 1.0f, 0.0f));
        NAMED_COLORS.put("purple", new Vector3f(0.6f, 0.0f, 0.8f));
        NAMED_COLORS.put("orange", new Vector3f(1.0f, 0.5f, 0.0f));
        NAMED_COLORS.put("white", new Vector3f(1.0f, 1.0f, 1.0f));
        NAMED_COLORS.put("black", new Vector3f(0.0f, 0.0f, 0.0f));
        NAMED_COLORS.put("cyan", new Vector3f(0.0f, 1.0f, 1.0f));
        NAMED_COLORS.put("magenta", new Vector3f(1.0f, 0.0f, 1.0f));
        NAMED_COLORS.put("pink", new Vector3f(1.0f, 0.4f, 0.7f));
        NAMED_COLORS.put("lime", new Vector3f(0.6f, 1.0f, 0.0f));
        NAMED_COLORS.put("aqua", new Vector3f(0.0f, 0.8f, 0.8f));
        NAMED_COLORS.put("lightblue", new Vector3f(0.68f, 0.85f, 0.9f));
        NAMED_COLORS.put("skyblue", new Vector3f(0.53f, 0.81f, 0.92f));
        NAMED_COLORS.put("navy", new Vector3f(0.0f, 0.0f, 0.5f));
        NAMED_COLORS.put("teal", new Vector3f(0.0f, 0.5f, 0.5f));
        NAMED_COLORS.put("turquoise", new Vector3f(0.25f, 0.88f, 0.82f));
        NAMED_COLORS.put("indigo", new Vector3f(0.29f, 0.0f, 0.51f));
        NAMED_COLORS.put("violet", new Vector3f(0.93f, 0.51f, 0.93f));
        NAMED_COLORS.put("lavender", new Vector3f(0.9f, 0.9f, 0.98f));
        NAMED_COLORS.put("gold", new Vector3f(1.0f, 0.84f, 0.0f));
        NAMED_COLORS.put("khaki", new Vector3f(0.94f, 0.9f, 0.55f));
        NAMED_COLORS.put("tan", new Vector3f(0.82f, 0.71f, 0.55f));
        NAMED_COLORS.put("beige", new Vector3f(0.96f, 0.96f, 0.86f));
        NAMED_COLORS.put("peach", new Vector3f(1.0f, 0.85f, 0.73f));
        NAMED_COLORS.put("sand", new Vector3f(0.76f, 0.7f, 0.5f));
        NAMED_COLORS.put("brown", new Vector3f(0.65f, 0.16f, 0.16f));
        NAMED_COLORS.put("maroon", new Vector3f(0.5f, 0.0f, 0.0f));
        NAMED_COLORS.put("crimson", new Vector3f(0.86f, 0.08f, 0.24f));
        NAMED_COLORS.put("salmon", new Vector3f(0.98f, 0.5f, 0.45f));
        NAMED_COLORS.put("coral", new Vector3f(1.0f, 0.5f, 0.31f));
        NAMED_COLORS.put("deeppink", new Vector3f(1.0f, 0.08f, 0.58f));
        NAMED_COLORS.put("hotpink", new Vector3f(1.0f, 0.41f, 0.71f));
        NAMED_COLORS.put("chartreuse", new Vector3f(0.5f, 1.0f, 0.0f));
        NAMED_COLORS.put("springgreen", new Vector3f(0.0f, 1.0f, 0.5f));
        NAMED_COLORS.put("mint", new Vector3f(0.6f, 1.0f, 0.6f));
        NAMED_COLORS.put("seafoam", new Vector3f(0.62f, 0.89f, 0.75f));
        NAMED_COLORS.put("silver", new Vector3f(0.75f, 0.75f, 0.75f));
        NAMED_COLORS.put("gray", new Vector3f(0.5f, 0.5f, 0.5f));
        NAMED_COLORS.put("lightgray", new Vector3f(0.83f, 0.83f, 0.83f));
        NAMED_COLORS.put("darkgray", new Vector3f(0.25f, 0.25f, 0.25f));
    }

    /** Names of all predefined colours. */
    public static Set<String> supportedColorNames() {
        return NAMED_COLORS.keySet();
    }

    /**
     * Returns true if the given string resolves to a valid colour.
     * Accepts either:
     * <ul>
     *   <li>A named colour from NAMED_COLORS</li>
     *   <li>A hex string with or without leading "#", e.g. "FF0000" or "#FFFF00"</li>
     * </ul>
     */
    public static boolean isValidColor(String color) {
        return parseColor(color) != null;
    }

    /**
     * Parses a colour string into an RGB vector.
     * Accepts a named colour from NAMED_COLORS or a 6-digit hex code with/without '#'.
     *
     * @param color colour name or hex code
     * @return Vector3f RGB [0.0–1.0], or null if invalid
     */
    private static Vector3f parseColor(String color) {
        // Names take priority over hex because the lookup runs first on the lowercased string.
        // After one leading '#' is stripped, exactly six hex digits must remain, since matches
        // tests the whole string, so '#F00' or 'FF00001' give null. Example: '#FF8000' becomes
        // 'ff8000', with r 255, g 128 and b 0, and returns (1.0, about 0.502, 0.0). For a name,
        // the map's own vector is returned.
        if (color == null) return null;
        String key = color.toLowerCase(Locale.ROOT);
        Vector3f named = NAMED_COLORS.get(key);
        if (named != null) return named;
        if (key.startsWith("#")) key = key.substring(1);
        if (key.matches("[0-9a-fA-F]{6}")) {
            int r = Integer.parseInt(key.substring(0, 2), 16);
            int g = Integer.parseInt(key.substring(2, 4), 16);
            int b = Integer.parseInt(key.substring(4, 6), 16);
            return new Vector3f(r / 255f, g / 255f, b / 255f);
        }
        return null;
    }

    /**
     * Returns null for any colour parseColor rejects, and every caller then does nothing or skips
     * the entry. A valid colour becomes dust of scale 1.0.
     */
    private static ParticleOptions getColorParticle(String colorName) {
        Vector3f rgb = parseColor(colorName);
        return (rgb != null)
                ? new DustParticleOptions(rgb, 1.0f)
                : null;
    }
}
