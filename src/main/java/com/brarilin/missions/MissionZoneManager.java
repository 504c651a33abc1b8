/*
 * Keeps process-wide static registries, each a plain HashMap: mission zones by name, running
 * countdown tasks by zone name, and per-player cooldown end times. Zones are stored as a
 * pretty-printed JSON array of each zone's toJson output in a file under the server directory.
 * save skips the write when the text is unchanged and otherwise writes through AtomicFileUtil.
 * load parses into a separate map and swaps memory only after the main file, or its ".bak"
 * sibling, parses as an array. tickRotations moves due zones to their next waypoint or swaps them
 * with a group partner, defers busy zones by a minute, then saves.
 */
package com.brarilin.missions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarilin.missions.tasks.ZoneCountdownTask;
import com.brarilin.missions.util.AtomicFileUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class MissionZoneManager {

    /**
     * A registered task makes isZoneBusy treat the zone as busy, which holds back its rotation.
     */
    private static final Map<String, ZoneCountdownTask> activeZoneCountdowns = new HashMap<>();
	/**
	 * Keyed by zone name, so addZone, load and importZone all replace any zone that has the same
	 * name.
	 */
	private static final Map<String, MissionZone> zones = new HashMap<>();
	/**
	 * Player UUID to (zone name to cooldown end in epoch milliseconds); entries are never removed,
	 * and an expired one simply compares as past.
	 */
	private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
	private static final String FILE_NAME = "mission_zones.json";
	private static final String BACKUP_FILE_NAME = "mission_zones_backup.json";
	/**
	 * Shared pretty-printing instance used by exportZone.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	
	/**
	 * Memory only; the file changes at the next save, and any countdown registered under the name
	 * is left as it is.
	 */
	public static void addZone(MissionZone zone) {
	    zones.put(zone.getName(), zone);
	}

	public static void setCountdown(String zoneName, ZoneCountdownTask countdown) {
	    // Null arguments are ignored silently; a second call for the same zone drops the earlier
	    // task from the map without stopping it here.
	    if (zoneName == null || countdown == null) return;
	    System.out.println("[DEBUG] setCountdown   → " + zoneName + " | new host=" + countdown.getHost().m_20148_());
	    activeZoneCountdowns.put(zoneName, countdown);
	}

	public static void clearCountdown(String zoneName) {
	    if (zoneName == null) return;
	    MissionZone z = getZoneByName(zoneName);
	    System.out.println("[DEBUG] clearCountdown → " + zoneName + " | previous host=" + (z==null?"null":z.getHost()));
	    // Only the map entry goes; the task object is not stopped here, and the zone can rotate
	    // again unless another busy condition holds.
	    activeZoneCountdowns.remove(zoneName);
	}

	public static ZoneCountdownTask getCountdown(String zoneName) {
	    return activeZoneCountdowns.get(zoneName);
	}


    public static boolean hasZone(String name) {
        return zones.containsKey(name);
    }

    public static boolean deleteZone(String name) {
        return zones.remove(name) != null;
    }

    public static MissionZone getZoneByName(String name) {
        return zones.get(name);
    }

    public static List<MissionZone> getAllZones() {
        // A snapshot, so adding or deleting zones while looping over the result does not affect
        // the loop.
        return new ArrayList<>(zones.values());
    }

    public static void clearAll() {
        // Countdowns and cooldowns are kept, and the file stays as it is until the next save.
        zones.clear();
    }

    /**
     * Returns the first zone in hash-map order whose dimension matches and whose center's
     * m_123331_ value for pos is at most radius squared, for example at most 100 for radius 10;
     * with overlapping zones, which one wins is not defined.
     */
    public static MissionZone getZoneAt(ResourceLocation dimension, BlockPos pos) {
        for (MissionZone zone : zones.values()) {
            if (!zone.getDimension().equals(dimension)) continue;
            if (zone.getCenter().m_123331_(pos) <= (zone.getRadius() * zone.getRadius())) {
                return zone;
            }
        }
        return null;
    }

    public static void save(MinecraftServer server) {
        File file = getSaveFile(server);
        JsonArray array = new JsonArray();
        for (MissionZone zone : zones.values()) {
            array.add(zone.toJson());
        }

        // The string is compared with the file's text below, so an unchanged zone set causes no
        // disk write even though tickRotations saves on every call.
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(array);

        // Skip if unchanged
        String existing = readFileIfExists(file);
        if (existing != null && existing.equals(json)) return;

        // Write atomically
        if (!AtomicFileUtil.atomicWrite(file, json)) {
            System.err.println("[MissionSystem] Atomic save failed for: " + file.getName());
        }
    }


    /**
     * Falls back to the ".bak" file, and if both fail it leaves memory untouched, so a bad file
     * never wipes loaded zones.
     */
    public static void load(MinecraftServer server) {
        File main = getSaveFile(server);
        Map<String, MissionZone> loaded = tryLoadZonesFromFile(main);
        if (loaded == null) {
            // try backup, but DO NOT clear memory on failure
            File backup = new File(main.getParentFile(), FILE_NAME + ".bak");
            loaded = tryLoadZonesFromFile(backup);
            if (loaded == null) {
                System.err.println("[MissionSystem] Failed to load mission zones from main and backup. Keeping existing in-memory zones (not clearing).");
                return; // IMPORTANT: do NOT clear zones
            } else {
                System.err.println("[MissionSystem] Loaded mission zones from BACKUP. Main may be corrupt or partial.");
            }
        }

        // Commit only when we have a good parse
        zones.clear();
        zones.putAll(loaded);

      //Arm rotations for loaded zones if needed
        long now = System.currentTimeMillis();
        for (MissionZone z : zones.values()) {
            var r = z.getRotate();
            // Arms only enabled rotations that have no scheduled time; a stored nonzero nextAt is
            // kept, so a time already in the past fires on the first tickRotations call.
            if (r != null && r.intervalSeconds > 0 && !"OFF".equalsIgnoreCase(r.mode) && r.nextAt == 0L) {
                z.armNextRotation(now);
            }
        }

        
        int zoneCount = zones.size();
        int emptyGrades = 0;
        // Counts grade configs with null or empty mobSpawns across all zones, only for the log
        // line.
        for (MissionZone z : zones.values()) {
            for (Map.Entry<String, MissionZone.GradeConfig> e : z.getGradeConfigs().entrySet()) {
                if (e.getValue().mobSpawns == null || e.getValue().mobSpawns.isEmpty()) emptyGrades++;
            }
        }
        System.out.println("[MissionSystem] Loaded " + zoneCount + " zones. Empty grade configs: " + emptyGrades + ".");
    }

    /**
     * Returns null when the file is missing or unreadable or its root is not an array, which sends
     * load to the backup. Non-object elements and elements whose fromJson throws are skipped, and
     * duplicate names keep the last one.
     */
    private static Map<String, MissionZone> tryLoadZonesFromFile(File file) {
        if (file == null || !file.exists()) return null;
        try (FileReader reader = new FileReader(file)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (root == null || !root.isJsonArray()) {
                System.err.println("[MissionSystem] Zones file is not a JSON array: " + file.getName());
                return null;
            }
            JsonArray array = root.getAsJsonArray();
            Map<String, MissionZone> parsed = new HashMap<>();
            for (JsonElement el : array) {
                if (!el.isJsonObject()) continue;
                try {
                    MissionZone zone = MissionZone.fromJson(el.getAsJsonObject());
                    parsed.put(zone.getName(), zone); // do not mutate global 'zones' here
                } catch (Exception ex) {
                    System.err.println("[MissionSystem] Error parsing a zone from " + file.getName() + ":");
                    ex.printStackTrace();
                }
            }
            return parsed;
        } catch (Exception e) {
            System.err.println("[MissionSystem] Failed reading " + file.getName() + ": " + e.getMessage());
            return null;
        }
    }


    private static String readFileIfExists(File file) {
        try {
            if (file == null || !file.exists()) return null;
            // An IOException reads as null, like a missing file, so save then writes.
            return Files.readString(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static ResourceKey<Level> getLevelKey(MinecraftServer server, ResourceLocation dim) {
        // Wraps the dimension id in a level resource key, which the rotation code passes to the
        // server to find the loaded level.
        return ResourceKey.m_135785_(Registries.f_256858_, dim);
    }


    
    /**
     * Expected to be called repeatedly. It walks a snapshot of the zones and skips those with
     * rotation off, with no interval, not yet armed (nextAt 0) or not yet due. It always ends with
     * save, which writes only when the JSON changed.
     */
    public static void tickRotations(MinecraftServer server) {
        long now = System.currentTimeMillis();

        for (MissionZone zone : getAllZones()) {
            var rot = zone.getRotate();
            if (rot == null || rot.intervalSeconds <= 0 || "OFF".equalsIgnoreCase(rot.mode)) continue;
            if (rot.nextAt == 0L) continue;
            if (now < rot.nextAt) continue;

            // Skip if this zone is actively running / host / pending / entry closed
            if (isZoneBusy(zone)) { rot.nextAt = now + 60_000L; continue; }

            // Cases match the exact upper-case strings; any other mode, including other casing,
            // goes to default and is only re-armed.
            switch (rot.mode) {
                case "LIST": {
                    if (rot.waypoints == null || rot.waypoints.isEmpty()) {
                        zone.armNextRotation(now);
                        break;
                    }
                    // floorMod keeps a stale or negative index in range: index 5 with 3 waypoints
                    // gives 2, and -1 also gives 2.
                    int idx = Math.floorMod(rot.index, rot.waypoints.size());
                    var wp = rot.waypoints.get(idx);

                    // Dismiss veil from old dim (safety). removeVeil clears veilUp, so the value
                    // from before the removal decides the respawn below.
                    boolean veilWasUp = zone.isVeilUp();
                    // The old level has to be found before the dimension is changed below.
                    ServerLevel oldLevel = server.m_129880_(getLevelKey(server, zone.getDimension()));
                    if (oldLevel != null && zone.isVeilAlwaysOn() && veilWasUp) {
                        ZoneDetectionHandler.removeVeil(oldLevel, zone);
                    }

                    // Move zone origin
                    zone.setDimension(wp.dimension);
                    zone.setActiveCenter(wp.pos);

                    // Relocate only this zone's preview + persist
                    ServerLevel nl = server.m_129880_(getLevelKey(server, zone.getDimension()));
                    // If the new dimension is not loaded, preview relocation and saving are
                    // skipped, but the zone still moves.
                    if (nl != null) {
                        ParticleUtil.relocatePreview(zone.getName(), nl, zone.getCenter(), zone.getRadius());
                        ParticleUtil.savePreviews(server);
                    }


                    // Respawn veil at new spot
                    ServerLevel newLevel = server.m_129880_(getLevelKey(server, zone.getDimension()));
                    if (newLevel != null && zone.isVeilAlwaysOn() && veilWasUp) {
                        ZoneDetectionHandler.spawnVeil(newLevel, zone);
                    }

                    // Advance index and arm next
                    rot.index = (idx + 1) % rot.waypoints.size();
                    // The interval is counted from the actual move, not from the time it was due.
                    zone.armNextRotation(now);
                    break;
                }

                case "SWAP_GROUP": {
                    String g = rot.group;
                    if (g == null || g.isEmpty()) { zone.armNextRotation(now); break; }

                    // Find another zone in the same swap group
                    MissionZone partner = null;
                    // The partner needs only SWAP_GROUP mode (any casing) and the same group
                    // string, not a due time; with three or more members, the first in map order
                    // is paired.
                    for (MissionZone z : getAllZones()) {
                        if (z == zone) continue;
                        var r2 = z.getRotate();
                        if (r2 == null || !"SWAP_GROUP".equalsIgnoreCase(r2.mode)) continue;
                        if (g.equals(r2.group)) { partner = z; break; }
                    }

                    if (partner == null) { zone.armNextRotation(now); break; }
                    // Both sides are deferred a minute; max only pushes the partner's time later
                    // and never pulls it earlier.
                    if (isZoneBusy(zone) || isZoneBusy(partner)) {
                        rot.nextAt = now + 60_000L;
                        partner.getRotate().nextAt = Math.max(partner.getRotate().nextAt, now + 60_000L);
                        break;
                    }

                    ServerLevel z1Old = server.m_129880_(getLevelKey(server, zone.getDimension()));
                    ServerLevel z2Old = server.m_129880_(getLevelKey(server, partner.getDimension()));

                    // removeVeil clears veilUp, so the values from before it decide the respawn.
                    boolean zoneVeilWasUp = zone.isVeilUp(), partnerVeilWasUp = partner.isVeilUp();
                    if (z1Old != null && zone.isVeilAlwaysOn() && zoneVeilWasUp)
                        ZoneDetectionHandler.removeVeil(z1Old, zone);
                    if (z2Old != null && partner.isVeilAlwaysOn() && partnerVeilWasUp)
                        ZoneDetectionHandler.removeVeil(z2Old, partner);

                    // Uses the active center, or the base center when none is set yet.
                    BlockPos zonePos = zone.getActiveCenter() != null ? zone.getActiveCenter() : zone.getBaseCenter();
                    BlockPos partnerPos = partner.getActiveCenter() != null ? partner.getActiveCenter() : partner.getBaseCenter();
                    // Both positions and dimensions are captured before any setter runs, since the
                    // partner would otherwise receive the already swapped values.
                    ResourceLocation zoneDim = zone.getDimension();
                    ResourceLocation partnerDim = partner.getDimension();

                    // Perform the swap
                    zone.setDimension(partnerDim);
                    zone.setActiveCenter(partnerPos);
                    rot.justMovedAt = now; // lockout for zone
                    
                    partner.setDimension(zoneDim);
                    partner.setActiveCenter(zonePos);
                    var partnerRot = partner.getRotate();
                    if (partnerRot != null) partnerRot.justMovedAt = now; // lockout for partner

                    // Relocate each zone's preview to its new center
                    ServerLevel z1 = server.m_129880_(getLevelKey(server, zone.getDimension()));
                    ServerLevel z2 = server.m_129880_(getLevelKey(server, partner.getDimension()));
                    if (z1 != null) ParticleUtil.relocatePreview(zone.getName(), z1, zone.getCenter(), zone.getRadius());
                    if (z2 != null) ParticleUtil.relocatePreview(partner.getName(), z2, partner.getCenter(), partner.getRadius());
                    // Saved once after both relocations, and unlike LIST even when neither level
                    // is loaded.
                    ParticleUtil.savePreviews(server);


                    // Respawn both veils in their new spots
                    ServerLevel z1New = server.m_129880_(getLevelKey(server, zone.getDimension()));
                    ServerLevel z2New = server.m_129880_(getLevelKey(server, partner.getDimension()));
                    if (z1New != null && zone.isVeilAlwaysOn() && zoneVeilWasUp)
                        ZoneDetectionHandler.spawnVeil(z1New, zone);
                    if (z2New != null && partner.isVeilAlwaysOn() && partnerVeilWasUp)
                        ZoneDetectionHandler.spawnVeil(z2New, partner);

                    zone.armNextRotation(now);
                    // The partner's schedule restarts from this swap even if it was due later.
                    partner.armNextRotation(now);
                    break;
                }

                default:
                    zone.armNextRotation(now);
                    break;
            }
        }
        save(server);
    }


    /**
     * Unlike load, this merges backup zones into memory without clearing it. A root that is not an
     * array throws and is caught by the outer handler.
     */
    private static void loadBackup(MinecraftServer server) {
        File backupFile = new File(getSaveFile(server).getParentFile(), FILE_NAME + ".bak");
        if (!backupFile.exists()) {
            System.err.println("No backup file found for mission zones!");
            return;
        }
        try (FileReader reader = new FileReader(backupFile)) {
            JsonArray array = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement el : array) {
                try {
                    MissionZone zone = MissionZone.fromJson(el.getAsJsonObject());
                    zones.put(zone.getName(), zone);
                } catch (Exception ex) {
                    System.err.println("Error loading a mission zone from BACKUP JSON:");
                    ex.printStackTrace();
                }
            }
            System.err.println("[MissionSystem] Loaded mission zones from backup! The main data file may be corrupted.");
        } catch (Exception e) {
            System.err.println("Failed to load mission zones from backup:");
            e.printStackTrace();
        }
    }


    /**
     * Writes every zone to mission_zones_export.json beside the save file, overwriting it with a
     * plain, non-atomic write; errors are only logged.
     */
    public static void exportZones(MinecraftServer server) {
        File exportFile = new File(getSaveFile(server).getParentFile(), "mission_zones_export.json");
        JsonArray array = new JsonArray();
        for (MissionZone zone : zones.values()) {
            array.add(zone.toJson());
        }
        try (FileWriter writer = new FileWriter(exportFile)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(array, writer);
        } catch (IOException e) {
            System.err.println("Failed to export mission zones:");
            e.printStackTrace();
        }
    }
 
    
    /**
     * Busy means entry closed, a countdown registered, a host set, or players reported inside; if
     * the player lookup throws, that check counts as not busy.
     */
    private static boolean isZoneBusy(MissionZone z) {
        if (z.isEntryClosed()) return true;
        if (getCountdown(z.getName()) != null) return true;
        if (z.getHost() != null) return true;
        try {
            var inZone = ZoneDetectionHandler.getPlayersInZone(z.getName());
            if (inZone != null && !inZone.isEmpty()) return true;
        } catch (Throwable ignored) {}
        return false;
    }

	
	
    private static File getSaveFile(MinecraftServer server) {
    	File dir = new File(server.m_6237_(), "serverconfig/jjk_mission_data");
        // The folder is created on first use; the mkdirs result is not checked, so a failure shows
        // up when reading or writing.
        if (!dir.exists()) dir.mkdirs();
        
        return new File(dir, FILE_NAME);
    }


	
	public static void setCooldown(ServerPlayer player, String zoneName, int seconds) {
        // seconds * 1000L is computed in long, so large values do not overflow int: 90 gives now +
        // 90,000. It replaces any earlier end for the same zone.
        cooldowns.computeIfAbsent(player.m_20148_(), k -> new HashMap<>())
            .put(zoneName, System.currentTimeMillis() + (seconds * 1000L));
    }
    public static boolean isOnCooldown(ServerPlayer player, String zoneName) {
        Map<String, Long> playerCooldowns = cooldowns.get(player.m_20148_());
        if (playerCooldowns == null) return false;
        Long endTime = playerCooldowns.get(zoneName);
        // Strictly before the end; at exactly the end time the player is no longer on cooldown.
        return endTime != null && System.currentTimeMillis() < endTime;
    }
    public static int getCooldownRemaining(ServerPlayer player, String zoneName) {
        Map<String, Long> playerCooldowns = cooldowns.get(player.m_20148_());
        if (playerCooldowns == null) return 0;
        Long endTime = playerCooldowns.get(zoneName);
        if (endTime == null) return 0;
        long remaining = endTime - System.currentTimeMillis();
        // Integer division truncates: 1,999 ms left reports 1, and 999 ms reports 0 while
        // isOnCooldown still returns true; a past end clamps to 0.
        return (int)Math.max(0, remaining / 1000L); // in seconds
    }
    

    /**
     * Writes jjk_mission_exports/<name>.json, overwriting any existing file, with the zone name
     * used as the file name as it stands; returns false for an unknown zone or a failed write.
     */
    public static boolean exportZone(String name, MinecraftServer server) {
        MissionZone zone = zones.get(name);
        if (zone == null) return false;
        File folder = new File(server.m_6237_(), "jjk_mission_exports");
        if (!folder.exists()) folder.mkdirs();
        File file = new File(folder, name + ".json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(GSON.toJson(zone.toJson()));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The filename is resolved inside the exports folder, and a name that leads out of it is
     * refused; an existing zone with the same name is replaced.
     */
    public static boolean importZone(String filename, MinecraftServer server) {
        File folder = new File(server.m_6237_(), "jjk_mission_exports");
        File file = new File(folder, filename);
        // For example "../mission_zones.json" normalises to the server directory itself, which
        // lies outside the folder, so it is refused.
        if (!file.toPath().normalize().startsWith(folder.toPath().normalize())) return false;
        if (!file.exists()) return false;

        // 1. Try to load the zone from the file
        MissionZone newZone = null;
        try (FileReader reader = new FileReader(file)) {
            // A root that is not an object throws here and ends in the catch below with false.
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            newZone = MissionZone.fromJson(json);
        } catch (Exception e) {
            System.err.println("[MissionSystem] Import failed: file is not valid or not a MissionZone!");
            e.printStackTrace();
            return false;
        }

        // 2. Backup current mission_zones.json before importing
        File zonesFile = getSaveFile(server);
        File importBackup = new File(zonesFile.getParentFile(), "mission_zones_import_backup.json");
        try {
            if (zonesFile.exists()) {
                // Copies the file on disk, not memory; a failed copy is only logged and the import
                // goes on.
                Files.copy(zonesFile.toPath(), importBackup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            System.err.println("[MissionSystem] Failed to backup mission zones before import!");
            e.printStackTrace();
            // Continue anyway, but warn
        }

        // 3. Add the imported zone (replacing one with the same name) and save
        zones.put(newZone.getName(), newZone);
        // save only logs a failed write, so true is returned even then.
        save(server);
        System.out.println("[MissionSystem] Imported zone \"" + newZone.getName() + "\" successfully. Previous zones backed up to mission_zones_import_backup.json");
        return true;
    }


    

}
