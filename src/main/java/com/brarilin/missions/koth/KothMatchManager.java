/*
 * Keeps the running KOTH matches in a static map keyed by district id and drives them from the
 * server tick. tickAll ticks each match, removes any that are stopped once the loop is done, then
 * runs tickRouting. Once per second, tickRouting sends every player either the HUD and score
 * packets of the running match in the district they stand in, or packets that clear both displays.
 * start builds a match from the saved preset and stop ends and removes it, while districtViewers
 * is the district lookup that KothMatch uses for DISTRICT announcements.
 */
package com.brarilin.missions.koth;

import com.brarilin.missions.koth.integration.DistrictIntegration;
import com.brarilin.missions.koth.net.KothHudS2CPacket;
import com.brarilin.missions.koth.net.KothNet;
import com.brarilin.missions.koth.net.KothScoreS2CPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

public final class KothMatchManager {
    private KothMatchManager() {}

    /**
     * At most one entry per district; entries whose match has stopped are swept by tickAll.
     */
    private static final Map<String, KothMatch> active = new HashMap<>();

    public static boolean isRunning(String districtId) {
        KothMatch m = active.get(districtId);
        return m != null && m.running;
    }
    /**
     * Sorted copy, so callers cannot alter the map through it.
     */
    public static Set<String> activeDistricts() { return new TreeSet<>(active.keySet()); }
    public static KothMatch get(String districtId) { return active.get(districtId); }

    public static void tickAll(MinecraftServer server) {
        // Routing still runs with no matches so players keep receiving clear packets.
        if (active.isEmpty()) {
            tickRouting(server);
            return;
        }

        // Keys are gathered and removed after the loop because removing from a HashMap while
        // iterating its entrySet throws ConcurrentModificationException.
        List<String> toRemove = new ArrayList<>();
        for (Map.Entry<String, KothMatch> e : active.entrySet()) {
            KothMatch m = e.getValue();
            if (m == null || !m.running) {
                toRemove.add(e.getKey());
                continue;
            }
            m.tick(server);
            // A match that won during this tick is removed in the same pass.
            if (!m.running) {
                toRemove.add(e.getKey());
            }
        }
        for (String k : toRemove) {
            active.remove(k);
        }
        tickRouting(server);
    }


    /**
     * One-second counter for HUD routing, separate from each match's own accumulator, so HUD sends
     * and match seconds need not line up.
     */
    private static long hudMs = 0;

    private static void tickRouting(MinecraftServer server) {
        hudMs += 50;
        if (hudMs < 1000) return;
        hudMs = 0;

        var ow = server.m_129880_(Level.f_46428_);
        if (ow == null) return;

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // A player in another level, outside any district, or in a district without a running
            // match gets both clear packets, every second.
            if (p.m_9236_().m_46472_() != Level.f_46428_) { clearHudAndScore(p); continue; }

            String playerDistrict = DistrictIntegration
                    .findDistrictId(ow, p.m_20185_(), p.m_20189_());
            if (playerDistrict == null) { clearHudAndScore(p); continue; }

            var match = KothMatchManager.get(playerDistrict);
            if (match == null || !match.running) { clearHudAndScore(p); continue; }

            // HUD
            KothNet.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> p),
                new KothHudS2CPacket(
                    true, match.getLastTargetX(), match.getLastTargetZ(), match.getLastRadius(), match.getLastRemainingSec()
                )
            );

            // Score HUD
            KothNet.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> p),
                new KothScoreS2CPacket(
                    true,
                    match.getPointsToWin(),
                    match.getLastSorcererScore(),
                    match.getLastCurseScore(),
                    match.getLastSorcererInZone(),
                    match.getLastCurseInZone()
                )
            );
        }
    }

    /**
     * Both packets carry false and zeroed values.
     */
    private static void clearHudAndScore(ServerPlayer p) {
        KothNet.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> p),
            new KothHudS2CPacket(false, 0,0,0f,0)
        );
        KothNet.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> p),
            new KothScoreS2CPacket(false, 0,0,0,0,0)
        );
    }

    /** Trả về những người chơi đang “ở trong district” theo provider */
    public static List<ServerPlayer> districtViewers(ServerLevel overworld, String districtId) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : overworld.m_7654_().m_6846_().m_11314_()) {
            if (p.m_9236_().m_46472_() != Level.f_46428_) continue;
            // District found by DistrictIntegration from two of the player's position values; null
            // means no district.
            String playerDistrict = DistrictIntegration.findDistrictId(overworld, p.m_20185_(), p.m_20189_());
            // A null playerDistrict means the player is in no district.
            if (playerDistrict != null && districtId.equals(playerDistrict)) out.add(p);
        }
        return out;
    }

    /** Start match theo district từ preset đã lưu */
    public static boolean start(MinecraftServer server, String districtId) {
        // isRunning is false for a stopped entry still in the map, so starting again replaces it.
        if (isRunning(districtId)) return false; // prevent double-start
        ServerLevel ow = server.m_129880_(Level.f_46428_);
        if (ow == null) return false;

        var data = KothPresetData.get(ow);
        var preset = data.getPreset(districtId);
        if (preset == null) return false;
        // A preset with no zones cannot start, so a new match always has a zone to begin on.
        if (preset.zones.isEmpty()) return false;

        // The match copies the preset here, so preset edits made afterwards apply only from the
        // next start.
        KothMatch match = new KothMatch(districtId, preset);
        active.put(districtId, match);
        server.m_6846_().m_240416_(Component.m_237113_("[KOTH] Started in district " + districtId + " (zones=" + preset.zones.size() + ")"), false);
        return true;
    }

    /** Stop: keep data (ko xóa preset/persistent), chỉ hủy instance */
    public static boolean stop(MinecraftServer server, String districtId) {
        KothMatch m = active.get(districtId);
        if (m == null) return false;
        // The match announces the reason itself; removal here is immediate rather than waiting for
        // tickAll.
        m.stop(server, "Stopped in district " + districtId);
        active.remove(districtId);
        return true;
    }
}
