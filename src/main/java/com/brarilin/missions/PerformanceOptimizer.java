/*
 * Keeps three helpers for mission zones: a per-dimension list of zones for position lookups, one
 * background thread that runs queued zone saves, and a lazily filled map of mob effects by id. The
 * index is a snapshot of MissionZoneManager.getAllZones(), so findZoneAt sees new, moved or
 * removed zones only after rebuildIndex or init runs.
 */
package com.brarilin.missions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

public class PerformanceOptimizer {

    private static final Map<ResourceLocation, List<MissionZone>> zoneIndex = new HashMap<>();

    public static void rebuildIndex() {
        zoneIndex.clear();
        for (MissionZone z : MissionZoneManager.getAllZones()) {
            zoneIndex.computeIfAbsent(z.getDimension(), __ -> new ArrayList<>()).add(z);
        }
    }

    /**
     * Returns the first zone in index order whose center lies within its radius using dx and dz,
     * with the boundary counted as inside. The third coordinate is not compared. Radius 5 with dx
     * 3 and dz 4 gives 25 <= 25, so the position is inside. Longs keep the squares in range: a dx
     * of 50,000 squares to 2.5 billion, beyond int.
     */
    public static MissionZone findZoneAt(ResourceLocation dimension, BlockPos pos) {
        List<MissionZone> list = zoneIndex.get(dimension);
        if (list == null) return null;
        for (MissionZone z : list) {
            long dx = z.getCenter().m_123341_() - pos.m_123341_();
            long dz = z.getCenter().m_123343_() - pos.m_123343_();
            long dist2 = dx * dx + dz * dz;
            long r2   = (long) z.getRadius() * z.getRadius();
            if (dist2 <= r2) return z;
        }
        return null;
    }

    /**
     * The queue is unbounded, so queueSave never blocks. Each queued server leads to one
     * MissionZoneManager.save, run in order on the saver thread.
     */
    private static final BlockingQueue<MinecraftServer> saveQueue = new LinkedBlockingQueue<>();
    static {
        // Background daemon thread that performs queued saves
        Thread saver = new Thread(() -> {
            while (true) {
                try {
                    MinecraftServer server = saveQueue.take();
                    MissionZoneManager.save(server);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, "JJK-Mission-Save-Thread");
        // Because it is a daemon, a pending save does not keep the JVM running at shutdown.
        saver.setDaemon(true);
        saver.start();
    }

    /** Queues an asynchronous save of the mission zones. */
    public static void queueSave(MinecraftServer server) {
        saveQueue.offer(server);
    }

    private static final Map<ResourceLocation, MobEffect> effectCache = new HashMap<>();

    public static MobEffect getCachedEffect(ResourceLocation id) {
        // When the registry gives null, computeIfAbsent stores nothing, so unknown ids are looked
        // up again on every call.
        return effectCache.computeIfAbsent(id, ForgeRegistries.MOB_EFFECTS::getValue);
    }

    public static void init() {
        rebuildIndex();
        effectCache.clear();   // populated lazily by getCachedEffect
    }
}
