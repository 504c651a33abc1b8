/*
 * Runs one king-of-the-hill match for a district. Each server tick it draws the current zone's
 * ring. Every twentieth tick it scores the zone, advances the clock and rotates to the next zone
 * once that zone's time is up. Settings are frozen from a preset copy made at construction, and
 * scores live in per-faction and per-player maps that are kept after the match stops. A zone earns
 * points only while players of exactly one faction stand in it, and the first faction to reach
 * pointsToWin gets a win announcement and stops the match, while the last* fields cache values
 * each second for the manager's HUD packets.
 */
package com.brarilin.missions.koth;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class KothMatch {

    // Snapshot của preset tại lúc start
    public final String districtId;
    /**
     * Private copy from deepCopyPreset: later edits to the stored preset's settings or zone list
     * do not reach a running match, but the KothZone objects themselves are shared with the
     * source.
     */
    public final KothPreset presetSnapshot;

    /**
     * Cleared by stop, including on a win; once false, tick returns at once and the manager drops
     * the match.
     */
    public boolean running = true;

    // scheduler
    public int currentIndex = 0;   // zone hiện tại
    /**
     * Zone index the next rotate moves to, picked in advance so it stays fixed until then; -1 when
     * the preset has no zones.
     */
    public int nextIndex = 0;      // zone NEXT tham khảo dùng locked/preview
    /**
     * Seconds spent on the current zone; rotate resets it to 0.
     */
    public int elapsedSec = 0;
    /**
     * Gains 50 per tick call; on reaching 1000 it resets and the per-second step runs, so one
     * match second is 20 calls.
     */
    public long msAccumulator = 0L;
    
    // --- HUD accessors (client packet) ---

    private int lastRemainingSec = 0;
    /**
     * HUD cache refreshed once per second by tick; target and radius keep their previous values
     * while the current zone is missing.
     */
    private double lastTargetX = 0.0;
    private double lastTargetZ = 0.0;
    private float  lastRadius  = 0.0f;
    private double lastSorcererScore = 0.0;
    private double lastCurseScore = 0.0;
    private int lastSorcererInZone = 0;
    private int lastCurseInZone = 0;

    // scores: faction → tổng điểm; player → đóng góp cá nhân
    public final Map<String, Double> factionScores = new HashMap<>();
    public final Map<UUID, Double> playerScores = new HashMap<>();

    /**
     * Contributions split by the faction they were earned for, whereas playerScores totals each
     * player across factions.
     */
    public final Map<String, Map<UUID, Double>> factionPlayerScores = new HashMap<>();

    public int getPointsToWin() { return presetSnapshot.pointsToWin; }
    public double getLastSorcererScore() { return lastSorcererScore; }
    public double getLastCurseScore() { return lastCurseScore; }
    public int getLastSorcererInZone() { return lastSorcererInZone; }
    public int getLastCurseInZone() { return lastCurseInZone; }



    // control state (theo zone hiện tại)
    public String currentController = null;     // tag faction đang kiểm soát
    /**
     * Faction whose claim was last announced; unlike currentController it survives contested or
     * empty seconds and is cleared only by rotate, so a faction retaking the zone within one
     * rotation is not announced again.
     */
    public String lastAnnouncedController = null;

    // ---- Hằng số/vật phẩm ----

    private static final int PARTICLE_SEGMENTS = 48;
    private static final String TITLE_KOTH_TAG = "title_king_of_thy_hill";
    /**
     * Multiplier on pointsPerSecond for a player carrying TITLE_KOTH_TAG.
     */
    private static final double TITLE_KOTH_MULT = 2.0;

    public KothMatch(String districtId, KothPreset preset) {
        this.districtId = districtId;
        // clone preset để lock rule khi start (tránh sửa giữa chừng)
        this.presetSnapshot = deepCopyPreset(preset);
        // gán zone đầu tiên
        this.currentIndex = 0;
        // A negative index makes this call pick the starting zone as well, overwriting the 0 above
        // with a random index in RANDOM mode, and then preview the zone after it.
        this.nextIndex = computeNextIndexLocked(-1); // khởi tạo "NEXT" theo rule
    }

    public void tick(MinecraftServer server) {
        if (!running) return;
        // Assumes one call per 50 ms server tick.
        msAccumulator += 50;

        // particles mỗi tick (20 TPS)
        if (presetSnapshot.showCurrentParticles) spawnCurrentRingParticles(server);

        if (msAccumulator < 1000) return;
        // Reset to zero rather than reduced by 1000; since each call adds exactly 50, no remainder
        // is lost.
        msAccumulator = 0L;

        // 1) Tick điểm theo zone hiện tại
        scoreTick(server); // may flip 'running' or stop on win

        // 2) Tiến thời gian, rotate nếu cần
        elapsedSec++;
        // Update scores for HUD regardless of zone existence
        lastSorcererScore = factionScores.getOrDefault("faction_sorcerer", 0.0);
        // Read after scoreTick, so a winning score, already capped at pointsToWin, is what the HUD
        // shows.
        lastCurseScore = factionScores.getOrDefault("faction_curse", 0.0);

        // Do not stop match automatically if no zone; maintain HUD values

        KothZone cur = getCurrentZone();
        // A missing zone counts as a 60 second slot; otherwise durations under 5 are raised, e.g.
        // durationSeconds 3 becomes 5.
        int dur = (cur == null ? 60 : Math.max(5, cur.durationSeconds));
        // e.g. dur 60 and elapsedSec 45 gives 15; never below 0.
        int remaining = Math.max(0, dur - elapsedSec);

        if (cur != null) {
            lastTargetX = cur.center.m_123341_() + 0.5;
            lastTargetZ = cur.center.m_123343_() + 0.5;
            lastRadius  = (float) cur.radius;
        }
        lastRemainingSec = remaining;

        // A win inside scoreTick has stopped the match; returning here keeps a finished match from
        // rotating and announcing a rotation.
        if (!running) return;
        if (elapsedSec >= dur) {
            rotate(server);
        }
    }

    public void stop(MinecraftServer server, String reason) {
        running = false;
        // A null or blank reason stops silently; otherwise the message goes to the
        // announceRotations audience.
        if (reason != null && !reason.isBlank())
        announce(server, presetSnapshot.announceRotations, Component.m_237113_("[KOTH] " + reason));
    }
    public int    getLastRemainingSec() { return lastRemainingSec; }
    public double getLastTargetX() { return lastTargetX; }
    public double getLastTargetZ() { return lastTargetZ; }
    public float  getLastRadius()  { return lastRadius;  }

    // ===== Ring scheduler =====

    private KothZone getCurrentZone() {
        // Null for an empty zone list or an out-of-range index such as -1.
        if (presetSnapshot.zones.isEmpty()) return null;
        if (currentIndex < 0 || currentIndex >= presetSnapshot.zones.size()) return null;
        return presetSnapshot.zones.get(currentIndex);
    }

    private void rotate(MinecraftServer server) {
        int prev = currentIndex;
        // Move to the precomputed preview, then clear the clock and control so the new zone starts
        // unowned and its first claim is announced.
        currentIndex = nextIndex;
        elapsedSec = 0;
        currentController = null;
        lastAnnouncedController = null;

        // tính toán next tiếp theo (và giữ nguyên rule theo mode)
        nextIndex = computeNextIndexLocked(currentIndex);

        // With a single zone the index stays the same, so no rotation message is sent.
        if (prev != currentIndex) {
            announce(server, presetSnapshot.announceRotations,
                    styled("[KOTH] Zone rotated (District: " + districtId + ")", ChatFormatting.AQUA));
        }
    }

    /**
     * nextIndex theo rule:
     * - nếu chỉ 1 zone: luôn là 0
     * - ROUND_ROBIN: (current+1) % n
     * - RANDOM: random khác current (nếu n>1)
     */
    private int computeNextIndexLocked(int fromIndex) {
        int n = presetSnapshot.zones.size();
        // -1 stands for no zone; getCurrentZone treats it as none.
        if (n == 0) return -1;
        // Only the constructor passes a negative index; this branch also writes currentIndex.
        if (fromIndex < 0) {
            // chưa khởi tạo → preview theo mode từ index 0/random
            if (presetSnapshot.rotationMode == KothPreset.RotationMode.RANDOM) {
                currentIndex = ThreadLocalRandom.current().nextInt(n);
            } else {
                currentIndex = 0;
            }
            fromIndex = currentIndex;
        }

        if (presetSnapshot.rotationMode == KothPreset.RotationMode.ROUND_ROBIN) {
            // e.g. n=3 cycles 0→1, 1→2, 2→0; n=1 always gives 0.
            return (fromIndex + 1) % n;
        } else {
            // Every mode other than ROUND_ROBIN comes here; with one zone the retry loop below
            // could never find a different index.
            if (n == 1) return 0;
            int next;
            // Retries until the pick differs from fromIndex; with n=2 this simply alternates.
            do {
                next = ThreadLocalRandom.current().nextInt(n);
            } while (next == fromIndex);
            return next;
        }
    }

    // ===== Scoring / Particles / Titles =====

    private void scoreTick(MinecraftServer server) {
    KothZone zone = getCurrentZone();
    // No zone: counts and control are zeroed and nothing is awarded.
    if (zone == null) { lastSorcererInZone = 0; lastCurseInZone = 0; currentController = null; return; }

    ServerLevel ow = server.m_129880_(Level.f_46428_);
    // Leaves the previous counts and controller untouched when the level is unavailable.
    if (ow == null) return;

    // collect players in current zone
    List<ServerPlayer> in = playersInRadius(ow, zone.center, zone.radius).stream()
            .filter(p -> getFactionTag(p) != null)
            .collect(Collectors.toList());

    // count per faction for HUD/scoreboard
    lastSorcererInZone = (int) in.stream().filter(p -> "faction_sorcerer".equals(getFactionTag(p))).count();
    // Counted before the contest check, so the HUD shows both factions' numbers even when nobody
    // scores.
    lastCurseInZone    = (int) in.stream().filter(p -> "faction_curse".equals(getFactionTag(p))).count();

    if (in.isEmpty()) { currentController = null; return; }

    // contested → no points
    Set<String> factionsPresent = in.stream()
            .map(KothMatch::getFactionTag)
            .filter(Objects::nonNull)
            .collect(Collectors.toCollection(LinkedHashSet::new));
    if (factionsPresent.isEmpty()) { currentController = null; return; }
    // Both factions present means contested: control drops and no points are given.
    if (factionsPresent.size() > 1) { currentController = null; return; }

    // single faction in zone → gain points
    String faction = factionsPresent.iterator().next();
    currentController = faction;

    // A negative rate clamps to 0.
    double base = Math.max(0, presetSnapshot.pointsPerSecond);
    List<ServerPlayer> contributors = in.stream()
            .filter(p -> faction.equals(getFactionTag(p)))
            .collect(Collectors.toList());

    double factionAdd = 0.0;
    Map<UUID, Double> perFaction = factionPlayerScores.computeIfAbsent(faction, k -> new HashMap<>());

    for (ServerPlayer sp : contributors) {
        // Each contributor adds base, doubled with the title tag; e.g. base 1.0 and three players,
        // one titled, gives 1 + 1 + 2 = 4.
        double personalAdd = base * (hasKothTitle(sp) ? TITLE_KOTH_MULT : 1.0);
        factionAdd += personalAdd;
        // global player book
        playerScores.merge(sp.m_20148_(), personalAdd, Double::sum);
        // per-faction player book
        perFaction.merge(sp.m_20148_(), personalAdd, Double::sum);
    }

    double newScore = factionScores.getOrDefault(faction, 0.0) + factionAdd;
    // e.g. 198 plus 4 is 202, which meets 200, so exactly 200 is stored, the win is announced and
    // stop ends the match; all score maps are kept.
    if (newScore >= presetSnapshot.pointsToWin) {
        factionScores.put(faction, (double) presetSnapshot.pointsToWin);
        // 1) chat/title
        announceWin(server, faction);
        // 2) stop the match (KEEP data)
        stop(server, "Match ended: " + prettyFaction(faction) + " won in " + districtId);
        return;
    } else {
        factionScores.put(faction, newScore);
    }

    // Announce only when the scoring faction differs from the last one announced.
    if (!Objects.equals(lastAnnouncedController, faction)) {
        announce(server, presetSnapshot.announceControlClaims,
                styled("[KOTH] " + prettyFaction(faction) + " claimed control (District: " + districtId + ")",
                    colorForFaction(faction)));
        lastAnnouncedController = faction;
    }
}




    private void spawnCurrentRingParticles(MinecraftServer server) {
        KothZone zone = getCurrentZone();
        if (zone == null) return;
        // Both the preset-wide flag checked in tick and this per-zone flag must be on.
        if (!zone.showParticles) return;

        ServerLevel ow = server.m_129880_(Level.f_46428_);
        if (ow == null) return;

        BlockPos c = zone.center;
        int r = zone.radius;
        // The ring height is the center's third coordinate value plus 0.1.
        double y = c.m_123342_() + 0.1;

        for (int i = 0; i < PARTICLE_SEGMENTS; i++) {
            // 48 evenly spaced points, 7.5 degrees apart, at distance r around the block-centered
            // point.
            double theta = (2 * Math.PI * i) / PARTICLE_SEGMENTS;
            double x = c.m_123341_() + 0.5 + r * Math.cos(theta);
            double z = c.m_123343_() + 0.5 + r * Math.sin(theta);

            // 1 hạt mỗi điểm (nhẹ, ổn định)
            ow.m_8767_(ParticleTypes.f_123748_, x, y, z, 1, 0, 0, 0, 0);
        }
    }

    private void announceWin(MinecraftServer server, String faction) {
        Component msg = styled("[KOTH] " + prettyFaction(faction) + " WON in district " + districtId + "!",
        colorForFaction(faction));
        announce(server, presetSnapshot.announceWin, msg);
    }

    // ===== announce helpers =====

    private void announce(MinecraftServer server, KothPreset.AnnounceAudience aud, Component msg) {
        // With no level found, no audience gets the message, SERVER included.
        ServerLevel ow = server.m_129880_(Level.f_46428_);
        if (ow == null) return;

        switch (aud) {
            case SERVER -> server.m_6846_().m_11314_().forEach(p -> p.m_213846_(msg));
            case ADMINS -> server.m_6846_().m_11314_().forEach(p -> {
                if (p.m_20310_(2)) p.m_213846_(msg);
            });
            case DISTRICT -> {
                // viewer = người đang ở trong CÙNG district bằng provider
                var viewers = KothMatchManager.districtViewers(ow, districtId);
                viewers.forEach(p -> p.m_213846_(msg));
            }
            case NEAR_ZONE -> {
                KothZone z = getCurrentZone();
                if (z == null) return;
                // NEAR_ZONE uses a fixed 64-block box around the current zone; like IN_ZONE it
                // sends nothing when there is no zone.
                playersInRadius(ow, z.center, 64).forEach(p -> p.m_213846_(msg));
            }
            case IN_ZONE -> {
                KothZone z = getCurrentZone();
                if (z == null) return;
                playersInRadius(ow, z.center, z.radius).forEach(p -> p.m_213846_(msg));
            }
            case NONE -> {} // silent
        }
    }

    // ===== utils =====

    private static boolean hasKothTitle(ServerPlayer p) {
        return p.m_19880_().contains(TITLE_KOTH_TAG);
    }

    private static List<ServerPlayer> playersInRadius(ServerLevel level, BlockPos center, int radius) {
        // Players are selected by an axis-aligned box, not by distance, so someone near a box
        // corner counts although the drawn ring has radius r.
        AABB box = new AABB(center).m_82400_(radius);
        return level.m_45976_(ServerPlayer.class, box);
    }

    private static String getFactionTag(ServerPlayer p) {
        // Returns the first of the two faction tags met in the tag set's iteration order; a player
        // with neither gets null and is left out of scoring.
        for (String t : p.m_19880_()) {
            if (t.equals("faction_sorcerer") || t.equals("faction_curse")) {
                return t;
            }
        }
        return null;
    }

    private static String prettyFaction(String tag) {
        return switch (tag) {
            case "faction_sorcerer" -> "Sorcerers";
            case "faction_curse"  -> "Curses";
            // Unknown tags are shown unchanged.
            default -> tag;
        };
    }

    private static ChatFormatting colorForFaction(String factionTag) {
        return switch (factionTag) {
            case "faction_sorcerer" -> ChatFormatting.BLUE;
            case "faction_curse"  -> ChatFormatting.RED;
            // Unknown tags fall back to white.
            default -> ChatFormatting.WHITE;
        };
    }

    private static Component styled(String text, ChatFormatting color) {
        return Component.m_237113_(text)
                .m_6270_(Style.f_131099_.m_131136_(true).m_131140_(color));
    }

    private static KothPreset deepCopyPreset(KothPreset p) {
        // Built through defaults so the final districtId and the displayName fallback follow the
        // constructor's rules.
        KothPreset c = KothPreset.defaults(p.districtId, p.displayName);
        c.pointsToWin = p.pointsToWin;
        c.pointsPerSecond = p.pointsPerSecond;
        c.rotationMode = p.rotationMode;
        c.lockNextPreview = p.lockNextPreview;
        c.announceRotations = p.announceRotations;
        c.announceControlClaims = p.announceControlClaims;
        c.announceWin = p.announceWin;
        c.indicatorMode = p.indicatorMode;
        c.showCurrentParticles = p.showCurrentParticles;
        c.zones.clear();
        // Copies list membership only; each KothZone is the same object as in the source preset.
        c.zones.addAll(p.zones); // copy refs
        return c;
    }
}
