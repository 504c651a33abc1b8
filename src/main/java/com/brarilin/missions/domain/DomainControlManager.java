/*
 * Runs a timed king-of-the-hill match over a list of shrines, with all state held in static
 * fields. The Forge tick handler adds 50 ms per END tick. Every 1000 ms it scores the current
 * shrine, advances the shrine timer, rotates once that timer reaches secondsPerShrine, and pushes
 * the actionbar countdown. Scoring pays only when exactly one faction stands in the shrine; the
 * rate comes from computeRate and is doubled by a title tag. Reaching pointsToWin announces the
 * win and calls stop, which prints the summary before clearing scores. Setters and shrine edits
 * persist to JSON through saveConfig and saveShrines, which write only once lastServerForSave is
 * set; loadAll reads both files back.
 */
package com.brarilin.missions.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.brarilin.missions.MissionZone;
import com.brarilin.missions.MissionZoneManager;
import com.brarilin.missions.util.AtomicFileUtil;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central controller for Domain Control:
 *  - Server tick drives scoring every 1 second and rotation every secondsPerShrine
 *  - Particles spawned on tick (every 50ms)
 *
 * KOTH title bonus:
 *  - Players with the tag title_king_of_thy_hill score double; the faction scores double if any contributor has it.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DomainControlManager {
	
    /**
     * When this tag is present on a player, scoreTick applies TITLE_KOTH_MULTIPLIER to that
     * player's own points and to the faction's points for that second.
     */
    private static final String TITLE_KOTH_TAG = "title_king_of_thy_hill";
    private static final double TITLE_KOTH_MULTIPLIER = 2.0;
    private static final boolean TITLE_KOTH_AFFECTS_FACTION_SCORE = true;
    
    /**
     * True when the collection returned by m_19880_ contains TITLE_KOTH_TAG; scoreTick uses it
     * both for the faction-wide check and for each contributor.
     */
    private static boolean hasKothTitle(ServerPlayer p) {
        return p.m_19880_().contains(TITLE_KOTH_TAG);
    }

    /** Scoring rotation mode for when multiple shrines exist */
    public enum RotationMode { RANDOM, ROUND_ROBIN }
    /** Point accrual scaling based on teammates in shrine */
    public enum ScalingMode { FLAT, LINEAR, SQRT, CAPPED }

    /** Who should see global broadcast messages */
    public enum Audience { ADMINS, ALL, NONE }
    /** Who should see the actionbar countdown */
    public enum CountdownAudience { IN_SHRINE, NEARBY, ALL, NONE }

    // ---------------- Tunables / Settings ----------------
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    //scores
    private static final Map<UUID, Double> playerScores = new HashMap<>();
    /**
     * Maps faction tag to player UUID to points. scoreTick adds to it alongside playerScores, and
     * sendFinalSummary reads it for the player lines under each faction. playerScores keeps one
     * combined total per UUID across factions.
     */
    private static final Map<String, Map<UUID, Double>> factionPlayerScores = new HashMap<>();

    /**
     * setConfig clamps this to at least 1. A faction whose score would reach it is stored at
     * exactly this value and wins.
     */
    private static int pointsToWin = 200;
    /**
     * setConfig clamps this to at least 10. It is compared with shrineTimerSec once per scoring
     * second, so 60 rotates after the 60th scored second on a shrine.
     */
    private static int secondsPerShrine = 60;      // switch interval
    private static RotationMode rotationMode = RotationMode.RANDOM;
    /**
     * Affects only the actionbar label chosen in currentContestedState, not scoring.
     */
    private static boolean overtimeEnabled = true;

    // Scoring accrual configuration
    private static ScalingMode scalingMode = ScalingMode.FLAT;
    /**
     * Used by every scaling mode and by someoneAtOrAboveThreshold. The scaling setters clamp it to
     * zero or more.
     */
    private static double baseRate = 1.0;          // points per second (flat)
    /**
     * Example for LINEAR with base 1.0 and perPlayer 0.5: four teammates give 1.0 + 0.5 × 3 = 2.5
     * points per second, before maxRate applies.
     */
    private static double perPlayer = 0.0;         // LINEAR: additional per extra player beyond first
    /**
     * Double.MAX_VALUE leaves LINEAR uncapped; setScalingLinear restores it when passed null.
     */
    private static double maxRate = Double.MAX_VALUE; // LINEAR: cap
    /**
     * Example for CAPPED with base 2.0 and a cap of 3: five teammates count as 3 and give 6 points
     * per second.
     */
    private static int cappedMaxCount = 3;         // CAPPED: effective headcount cap

    // Visibility settings
    private static Audience visibilityControlClaims = Audience.ALL;
    /**
     * Each Audience field picks sendToAdmins, sendToAll or nothing for one kind of message.
     * visibilityWin NONE still tells admins with a "hidden" line, and visibilityScores also gates
     * canViewScores and sendFinalSummary.
     */
    private static Audience visibilityRotations = Audience.ADMINS;
    private static Audience visibilityWin = Audience.ALL;
    private static Audience visibilityScores = Audience.ADMINS;
    private static CountdownAudience visibilityCountdown = CountdownAudience.ALL;

    // Rendering constants
    private static final int PARTICLE_SEGMENTS = 48;         // smoothness of circle
    /**
     * Passed to playersInRadius in place of the shrine radius when the countdown audience is
     * NEARBY.
     */
    private static final int COUNTDOWN_NEARBY_RADIUS = 64;

    // ---------------- State ----------------
    private static final List<DomainShrine> shrines = new ArrayList<>();
    /**
     * Points per faction tag for the current match. start, stop and clearAll empty it, so after a
     * win it is cleared right after sendFinalSummary has read it.
     */
    private static final Map<String, Double> factionScores = new HashMap<>();
    /**
     * Gates onServerTick. start sets it only when shrines exist, and stop clears it.
     */
    private static boolean running = false;
    /**
     * -1 means no shrine has been picked, and chooseNextIndex then makes a first pick rather than
     * a rotation. stop leaves it unchanged.
     */
    private static int currentIndex = -1;
    /**
     * Set back to 0, not reduced by 1000, on each scoring second. Since each tick adds 50, it
     * reaches exactly 1000 after 20 END ticks.
     */
    private static long msAccumulator = 0L;        // 50ms ticks -> 1s
    /**
     * Counts scored seconds on the current shrine; rotateShrine and start set it back to 0.
     */
    private static int shrineTimerSec = 0;

    /**
     * Null when the shrine is empty, holds only unaligned players, or is contested. It selects the
     * actionbar text and the unused particle colour.
     */
    private static String currentController = null; // faction tag currently scoring
    /**
     * Keeps a claim broadcast to changes of controller. A contested stretch sets currentController
     * to null but leaves this field, so the same faction regaining the shrine is not announced
     * again until rotation or start resets it.
     */
    private static String lastAnnouncedController = null;

    private static final Random RNG = new Random();

    private DomainControlManager() {}

    // ---------------- API for commands ----------------

    public static boolean isRunning() { return running; }
    
    /** Clear shrines + scores/runtime state */
    public static void clearAll() {
    	// Stops the match without a summary or any message, and drops the shrine list along with
    	// every score and timer.
    	factionPlayerScores.clear();
    	playerScores.clear();
        shrines.clear();
        factionScores.clear();
        running = false;
        currentIndex = -1;
        msAccumulator = 0L;
        shrineTimerSec = 0;
        currentController = null;
        lastAnnouncedController = null;
        // Writes an empty array to shrines.json so the cleared list survives a restart. Nothing is
        // written while lastServerForSave is still null.
        saveShrines(lastServerForSave);
    }

    /** Add a shrine and persist the list. */
public static void addShrine(DomainShrine shrine) {
    // During a match the new shrine joins the pool at the next chooseNextIndex, which reads
    // shrines.size() each time.
    shrines.add(shrine);
    saveShrines(lastServerForSave);
}



    /** Replace all configured shrines */
    public static void setShrines(Collection<DomainShrine> list) {
        // currentIndex is left alone. A running match therefore continues with whatever shrine now
        // sits at that index, or with none if the list got shorter, in which case scoring skips
        // until the next rotation.
        shrines.clear();
        shrines.addAll(list);
        // persist immediately
        saveShrines(lastServerForSave);
    }

    /** Current configured shrines (copy) */
    public static List<DomainShrine> getShrines() {
        // The copy keeps callers from reordering or resizing the rotation list, though the shrine
        // objects themselves are shared.
        return new ArrayList<>(shrines);
    }

    /** Set scoring and rotation config */
    public static void setConfig(int newPointsToWin, int newSecondsPerShrine, RotationMode rot) {
        // Example: (0, 5, ROUND_ROBIN) is stored as pointsToWin 1 and secondsPerShrine 10. The
        // tick handler reads these every second, so a running match picks them up at once.
        pointsToWin = Math.max(1, newPointsToWin);
        secondsPerShrine = Math.max(10, newSecondsPerShrine);
        rotationMode = rot;
        saveConfig(lastServerForSave);
    }

    /** Toggle overtime (shown as contested state when a faction is close to winning) */
    public static void setOvertime(boolean enabled) { overtimeEnabled = enabled; saveConfig(lastServerForSave); }

    /** Configure scaling = FLAT(base) */
    public static void setScalingFlat(double base) {
        // Only the mode and base change; perPlayer, maxRate and cappedMaxCount keep their values
        // and are still saved.
        scalingMode = ScalingMode.FLAT; baseRate = Math.max(0, base); saveConfig(lastServerForSave);
    }

    /** Configure scaling = LINEAR(base, per extra player, cap) */
    public static void setScalingLinear(double base, double per, Double max) {
        scalingMode = ScalingMode.LINEAR;
        baseRate = Math.max(0, base);
        perPlayer = Math.max(0, per);
        // Passing null means no cap. A negative cap becomes 0, which holds LINEAR at zero points
        // per second.
        maxRate = (max == null) ? Double.MAX_VALUE : Math.max(0, max);
        saveConfig(lastServerForSave);
    }

    /** Configure scaling = SQRT(base) */
    public static void setScalingSqrt(double base) {
        scalingMode = ScalingMode.SQRT; baseRate = Math.max(0, base); saveConfig(lastServerForSave);
    }

    /** Configure scaling = CAPPED(base, maxN) */
    public static void setScalingCapped(double base, int maxCount) {
        scalingMode = ScalingMode.CAPPED;
        baseRate = Math.max(0, base);
        // A cap of at least 1 keeps CAPPED from ever counting zero teammates.
        cappedMaxCount = Math.max(1, maxCount);
        saveConfig(lastServerForSave);
    }

    // Visibility setters
    public static void setVisibilityControlClaims(Audience a) { visibilityControlClaims = a; saveConfig(lastServerForSave); }
    /**
     * Like the other visibility setters, this takes effect on the next matching message and is
     * persisted right away.
     */
    public static void setVisibilityRotations(Audience a) { visibilityRotations = a; saveConfig(lastServerForSave); }
    public static void setVisibilityWin(Audience a) { visibilityWin = a; saveConfig(lastServerForSave); }
    
    public static void setVisibilityScores(Audience a) { visibilityScores = a; saveConfig(lastServerForSave); }
    public static void setVisibilityCountdown(CountdownAudience a) { visibilityCountdown = a; saveConfig(lastServerForSave); }

    // Some getters to show config
    public static int getPointsToWin() { return pointsToWin; }
    public static int getSecondsPerShrine() { return secondsPerShrine; }
    public static RotationMode getRotationMode() { return rotationMode; }
    public static boolean isOvertimeEnabled() { return overtimeEnabled; }
    public static ScalingMode getScalingMode() { return scalingMode; }

    /**
     * Warns admins and does nothing more when no shrines exist. Otherwise it resets scores and
     * timers, picks a shrine, and announces it.
     */
    public static void start(MinecraftServer server) {
        if (shrines.isEmpty()) {
            sendToAdmins(server, styled("[Domain] No Shrines configured!", ChatFormatting.RED));
            return;
        }
        factionScores.clear();
        factionPlayerScores.clear();
        playerScores.clear();
        msAccumulator = 0L;
        shrineTimerSec = 0;
        // currentIndex keeps its value from an earlier match. The next pick therefore behaves as a
        // rotation: RANDOM avoids the last shrine and ROUND_ROBIN moves to the following one,
        // unless clearAll has set it back to -1.
        running = true;

        // choose initial shrine
        currentIndex = chooseNextIndex();
        // Both controller fields are cleared so the first faction to hold the new shrine gets a
        // claim broadcast.
        currentController = null;
        lastAnnouncedController = null;

        // announce rotation (respect visibility)
        announceRotation(server, getCurrentShrine());

        // getCurrentShrine cannot return null here, because the list is non-empty and
        // chooseNextIndex returns an in-range index for any non-negative currentIndex. Admins get
        // this line whatever visibilityRotations says.
        sendToAdmins(server, styled("[Domain] Started. First Shrine: " + getCurrentShrine().getName(), ChatFormatting.AQUA));
    }

    /** Stop match and show  results in CHAT according to config visibility */
    public static void stop(MinecraftServer server) {
        // Final formatted breakdown first (respects config)
        sendFinalSummary(server); // already visibility-gated inside
        // The summary has to come before the clears, because it reads factionScores and
        // factionPlayerScores. currentIndex and shrineTimerSec are left for start to handle.
        running = false;
        factionScores.clear();
        playerScores.clear();
        factionPlayerScores.clear();
        sendToAdmins(server, styled("[Domain] Stopped.", ChatFormatting.YELLOW));
    }

    /**
     * Reports to admins only, with scores sorted high to low.
     */
    public static void status(MinecraftServer server) {
        if (!running) {
            sendToAdmins(server, styled("[Domain] Not running. Shrines configured: " + shrines.size(), ChatFormatting.GOLD));
            return;
        }
        DomainShrine s = getCurrentShrine();
        sendToAdmins(server, styled("[Domain] Shrine: " + (s==null? "<none>" : s.getName()) + " | Elapsed: " + shrineTimerSec + "s | Rot: " + rotationMode,
                ChatFormatting.AQUA));
        if (factionScores.isEmpty()) {
            sendToAdmins(server, styled("Scores: (none yet)", ChatFormatting.GRAY));
        } else {
            for (var e : sortedScores()) {
                // Math.floor returns a double, so a score of 37.6 prints as "37.0".
                sendToAdmins(server, styled(" - " + e.getKey() + ": "+ Math.floor(e.getValue()), ChatFormatting.GREEN));
            }
        }
    }

    // ---------------- Tick handling ----------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Handling only the END phase gives one 50 ms step per server tick, so timing follows
        // ticks, not wall-clock time.
        if (event.phase != TickEvent.Phase.END || !running) return;
        MinecraftServer server = event.getServer();
        // Refreshed every running tick, so setters called afterwards can persist even if loadAll
        // was never called.
        lastServerForSave = server;

        msAccumulator += 50;

        // particles every tick
        spawnParticles(server);

        // 1s scoring tick
        if (msAccumulator >= 1000) {
            // scoreTick runs before the timer advances, so points for a second go to the shrine
            // that was current during it.
            msAccumulator = 0;
            scoreTick(server);
            // scoreTick calls stop on a win, which clears running. Returning skips the timer,
            // rotation and actionbar of the finished match.
            if (!running) return;

            shrineTimerSec++;
            // With 60 seconds per shrine, the 60th scored second rotates; the actionbar pushed
            // just after shows the new shrine with 01:00 left.
            if (shrineTimerSec >= secondsPerShrine) {
                rotateShrine(server);
            }

            // actionbar UI every scoring second
            pushActionbar(server);
        }
    }

    /**
     * Scores one second. It gathers players in the shrine box and ignores those without a
     * recognised faction tag. Control goes only to a lone faction, and its teammate count sets the
     * rate.
     */
    private static void scoreTick(MinecraftServer server) {
        DomainShrine s = getCurrentShrine();
        if (s == null) return;

        ServerLevel level = levelFor(server, s.getDimension());
        if (level == null) return;

        List<ServerPlayer> in = playersInRadius(level, s.getCenter(), s.getRadius());
        // An empty shrine clears control and awards nothing.
        if (in.isEmpty()) { currentController = null; return; }

        Set<String> factionsPresent = in.stream()
                .map(DomainControlManager::getFactionTag)
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        if (factionsPresent.isEmpty()) { currentController = null; return; }
        // Two or more factions present means contested: nobody scores and the claim memory is
        // kept.
        if (factionsPresent.size() > 1) { currentController = null; return; }
        
        // The set has exactly one element here, so this is the controlling faction.
        String faction = factionsPresent.iterator().next();
        currentController = faction;
        
        // Only faction members count. For example, three sorcerers plus one unaligned player give
        // a count of 3.
        int count = (int) in.stream().filter(p -> faction.equals(getFactionTag(p))).count();
        double baseAdd = computeRate(count);
        
        // Apply KOTH title bonus to everyone scoring for this faction
        List<ServerPlayer> contributors = in.stream().filter(p -> faction.equals(getFactionTag(p))).toList();
        // The faction gets at most one multiplier however many title holders are present. Example
        // with FLAT base 1, three contributors and one title holder: the faction gains 2, while
        // players gain 2, 1 and 1, so personal totals can exceed faction points.
        double factionAdd = baseAdd;
        if (contributors.stream().anyMatch(DomainControlManager::hasKothTitle)) {
            factionAdd *= TITLE_KOTH_MULTIPLIER;
        }

        // faction win check
        double newScore = factionScores.getOrDefault(faction, 0.0) + factionAdd;
        // Example with pointsToWin 200: a score of 199 plus 2 is stored as 200, then the win is
        // announced and stop runs. The return comes before the contributor loop, so that second's
        // personal points are not added.
        if (newScore >= pointsToWin) {
            factionScores.put(faction, (double) pointsToWin);
            announceWin(server, faction, s);
            stop(server);
            return;
        }
        factionScores.put(faction, newScore);
        
        
        // Each faction's player map is created on its first scored second.
        Map<UUID, Double> perFaction = factionPlayerScores.computeIfAbsent(faction, k -> new HashMap<>());

        for (var sp : contributors) {
            double personalAdd = baseAdd;
            if (hasKothTitle(sp)) {
            	personalAdd *= TITLE_KOTH_MULTIPLIER;
           	}
            // Keyed by UUID, so a player's points accumulate across shrines and rotations within
            // one match.
            playerScores.merge(sp.m_20148_(), personalAdd, Double::sum);
            perFaction.merge(sp.m_20148_(), personalAdd, Double::sum);
        }
        
        // Broadcasts only when the controller differs from the last one announced, so holding a
        // shrine does not repeat the message every second.
        if (!Objects.equals(lastAnnouncedController, faction)) {
            broadcastControlClaim(server, faction, s);
            lastAnnouncedController = faction;
        }
    }

    /** Compute faction points/sec given number of teammates inside */
    private static double computeRate(int teammates) {
        // scoreTick always has at least one teammate present; the clamp keeps LINEAR from going
        // below base. Example with SQRT and base 1: four teammates give 2.0 per second.
        teammates = Math.max(1, teammates);
        switch (scalingMode) {
            case FLAT: return baseRate;
            case LINEAR: {
                double rate = baseRate + (perPlayer * (teammates - 1));
                return Math.min(rate, maxRate);
            }
            case SQRT: return baseRate * Math.sqrt(teammates);
            case CAPPED: {
                int counted = Math.min(teammates, cappedMaxCount);
                return baseRate * counted;
            }
        }
        // Reached only if scalingMode matches none of the cases above.
        return 1.0;
    }

    /**
     * The claim memory is reset even when the same shrine is picked again, as with a single
     * shrine. The rotation message is sent only when the index actually changed.
     */
    private static void rotateShrine(MinecraftServer server) {
        int prev = currentIndex;
        currentIndex = chooseNextIndex();
        shrineTimerSec = 0;
        currentController = null;
        lastAnnouncedController = null;

        if (prev != currentIndex) {
            announceRotation(server, getCurrentShrine());
        }
    }

    /**
     * Example with ROUND_ROBIN and three shrines: index 2 moves to 0. With RANDOM and more than
     * one shrine, it redraws until the index differs from the current one; with a single shrine it
     * returns 0.
     */
    private static int chooseNextIndex() {
        if (shrines.isEmpty()) return -1;
        if (currentIndex < 0) {
            return (rotationMode == RotationMode.RANDOM) ? ThreadLocalRandom.current().nextInt(shrines.size()) : 0;
        }
        if (rotationMode == RotationMode.RANDOM) {
            int next;
            do { next = ThreadLocalRandom.current().nextInt(shrines.size()); }
            while (shrines.size() > 1 && next == currentIndex);
            return next;
        } else {
            return (currentIndex + 1) % shrines.size();
        }
    }

    private static DomainShrine getCurrentShrine() {
        // Returns null for -1, or when the list has shrunk below currentIndex.
        return (currentIndex >= 0 && currentIndex < shrines.size()) ? shrines.get(currentIndex) : null;
    }

    private static ServerLevel levelFor(MinecraftServer server, ResourceLocation dim) {
        // Builds the level key from the shrine's dimension id. Every caller treats a null level as
        // "skip this time".
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dim);
        return server.m_129880_(key);
    }

    private static List<ServerPlayer> playersInRadius(ServerLevel level, BlockPos center, int radius) {
        // Membership is decided by an axis-aligned box built from the center block and radius, not
        // by distance. Players near the box corners therefore count even outside the particle
        // circle drawn with the same radius.
        AABB box = new AABB(center).m_82400_(radius);
        return level.m_45976_(ServerPlayer.class, box);
    }

    /**
     * Returns the first of the three recognised tags in the collection's iteration order. Any
     * other "faction_" tag counts as unaligned, and null means no faction.
     */
    private static String getFactionTag(ServerPlayer player) {
        for (String t : player.m_19880_()) {
            if (t.startsWith("faction_") &&
                (t.equals("faction_sorcerer") || t.equals("faction_curse") || t.equals("faction_curseuser"))) {
                return t;
            }
        }
        return null;
    }

    // Spawn circle particles each tick (cheap)
    private static void spawnParticles(MinecraftServer server) {
        DomainShrine s = getCurrentShrine();
        // Each shrine's own flag can turn the ring off.
        if (s == null || !s.isShowParticles()) return;

        ServerLevel level = levelFor(server, s.getDimension());
        if (level == null) return;

        BlockPos c = s.getCenter();
        int r = s.getRadius();
        double y = c.m_123342_() + 0.1;

        // Determine color based on current controlling faction (neutral -> white)
        ChatFormatting color = ChatFormatting.WHITE;
        if (currentController != null) {
            switch (currentController) {
                case "faction_sorcerer" -> color = ChatFormatting.BLUE;
                case "faction_curse" -> color = ChatFormatting.RED;
                case "faction_curseuser" -> color = ChatFormatting.GOLD; // gold for curse users
                default -> {}
            }
        }

        // NOTE: the color above is not applied to the particles.
        for (int i = 0; i < PARTICLE_SEGMENTS; i++) {
            // 48 points spaced 7.5 degrees apart; the +0.5 centers the ring on the middle of the
            // block. Example with radius 10: point 0 sits at x = cx + 10.5, z = cz + 0.5.
            double theta = 2 * Math.PI * i / PARTICLE_SEGMENTS;
            double x = c.m_123341_() + 0.5 + r * Math.cos(theta);
            double zCoord = c.m_123343_() + 0.5 + r * Math.sin(theta);
            level.m_8767_(ParticleTypes.f_123748_, x, y, zCoord, 1, 0, 0, 0, 0.0D);
        }
    }

    // ---------------- Actionbar UI ----------------
    private static void pushActionbar(MinecraftServer server) {
        DomainShrine s = getCurrentShrine();
        if (s == null) return;
        // Example: 60 − 45 = 15 gives "00:15"; formatTime turns a negative remainder into "00:00".
        String time = formatTime(secondsPerShrine - shrineTimerSec);

        // State string
        Component msg;
        // With no controller, the state text is worked out again from the players present now.
        if (currentController == null) {
            String state = currentContestedState(server, s);
            msg = styledActionbar("Shrine: " + s.getName() + " | Next switch in " + time + " \u2014 " + state);
        } else {
            msg = styledActionbar("Shrine: " + s.getName() + " | Next switch in " + time + " \u2014 Controlling: " + prettyFaction(currentController));
        }

        switch (visibilityCountdown) {
            case ALL -> {
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    p.m_5661_(msg, /* actionbar */ true);
                }
            }
            case NEARBY -> {
                ServerLevel level = levelFor(server, s.getDimension());
                // If the level cannot be found, nobody receives the countdown this second.
                if (level == null) return;
                List<ServerPlayer> near = playersInRadius(level, s.getCenter(), COUNTDOWN_NEARBY_RADIUS);
                for (ServerPlayer p : near) p.m_5661_(msg, true);
            }
            case IN_SHRINE -> {
                ServerLevel level = levelFor(server, s.getDimension());
                if (level == null) return;
                List<ServerPlayer> in = playersInRadius(level, s.getCenter(), s.getRadius());
                for (ServerPlayer p : in) p.m_5661_(msg, true);
            }
            case NONE -> { /* hidden */ }
        }
    }

    /**
     * Returns Neutral for an empty shrine or one with a single faction or none. With two or more
     * factions it returns Contested, or the OVERTIME label when overtime is on and some faction is
     * close to winning.
     */
    private static String currentContestedState(MinecraftServer server, DomainShrine s) {
        ServerLevel level = levelFor(server, s.getDimension());
        if (level == null) return "Neutral";
        List<ServerPlayer> in = playersInRadius(level, s.getCenter(), s.getRadius());
        if (in.isEmpty()) return "Neutral";
        Set<String> factions = in.stream().map(DomainControlManager::getFactionTag).filter(Objects::nonNull).collect(Collectors.toSet());
        if (factions.size() >= 2) {
            if (overtimeEnabled && someoneAtOrAboveThreshold()) return "OVERTIME (Contested)";
            return "Contested";
        }
        return "Neutral";
    }

    private static boolean someoneAtOrAboveThreshold() {
        for (double v : factionScores.values()) {
            // Example with pointsToWin 200 and baseRate 1: any faction at 199 or more counts.
            // baseRate is used whatever scaling mode is active.
            if (v >= (pointsToWin - baseRate)) return true; // approaching win
        }
        return false;
    }

    /**
     * Unknown tags are shown as they are.
     */
    private static String prettyFaction(String tag) {
        return switch (tag) {
            case "faction_sorcerer" -> "Sorcerers";
            case "faction_curse" -> "Curses";
            case "faction_curseuser" -> "Curse Users";
            default -> tag;
        };
    }

    private static Component styledActionbar(String text) {
        return Component.m_237113_(text)
                .m_6270_(Style.f_131099_.m_131136_(true).m_131140_(ChatFormatting.GOLD));
    }

    private static Component styled(String text, ChatFormatting color) {
        return Component.m_237113_(text).m_6270_(Style.f_131099_.m_131136_(true).m_131140_(color));
    }

    // ---------------- Messaging by visibility ----------------
    private static void broadcastControlClaim(MinecraftServer server, String faction, DomainShrine shrine) {
        // Claim lines take the faction's colour from colorForFaction.
        switch (visibilityControlClaims) {
            case NONE -> {}
            case ADMINS -> sendToAdmins(server, styled("[Domain] " + prettyFaction(faction) + " claimed control of " + shrine.getName(), colorForFaction(faction)));
            case ALL -> sendToAll(server, styled("[Domain] " + prettyFaction(faction) + " claimed control of " + shrine.getName(), colorForFaction(faction)));
        }
    }

    private static void announceRotation(MinecraftServer server, DomainShrine shrine) {
        if (shrine == null) return;
        switch (visibilityRotations) {
            case NONE -> {}
            case ADMINS -> sendToAdmins(server, styled("[Domain] Shrine rotated to " + shrine.getName(), ChatFormatting.AQUA));
            case ALL -> sendToAll(server, styled("[Domain] Shrine rotated to " + shrine.getName(), ChatFormatting.AQUA));
        }
    }

    private static void announceWin(MinecraftServer server, String faction, DomainShrine s) {
        switch (visibilityWin) {
            // NONE still informs admins, marked as hidden, so a win is never silent to operators.
            case NONE -> sendToAdmins(server, styled("[Domain] WIN (hidden): " + prettyFaction(faction) + " on " + s.getName(), colorForFaction(faction)));
            case ADMINS -> sendToAdmins(server, styled("[Domain] " + prettyFaction(faction) + " reached " + pointsToWin + " points and WON on " + s.getName(), colorForFaction(faction)));
            case ALL -> sendToAll(server, styled("[Domain] " + prettyFaction(faction) + " reached " + pointsToWin + " points and WON on " + s.getName(), colorForFaction(faction)));
        }
    }

    private static ChatFormatting colorForFaction(String factionTag) {
        return switch (factionTag) {
            case "faction_sorcerer" -> ChatFormatting.BLUE;
            case "faction_curse" -> ChatFormatting.RED;
            case "faction_curseuser" -> ChatFormatting.GOLD;
            default -> ChatFormatting.WHITE;
        };
    }

    // ---------------- Helpers ----------------
    private static List<Map.Entry<String, Double>> sortedScores() {
        // Sorted high to low; ties keep the HashMap's arbitrary order.
        List<Map.Entry<String, Double>> list = new ArrayList<>(factionScores.entrySet());
        list.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        return list;
    }

    private static void sendToAdmins(MinecraftServer server, Component msg) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_20310_(2)) p.m_213846_(msg);
        }
    }

    private static void sendToAll(MinecraftServer server, Component msg) {
        server.m_6846_().m_11314_().forEach(p -> p.m_213846_(msg));
    }

    private static String formatTime(int secondsRemaining) {
        // Example: 75 seconds gives "01:15". A remainder pushed below zero, for instance by
        // lowering secondsPerShrine mid-shrine, shows as "00:00".
        if (secondsRemaining < 0) secondsRemaining = 0;
        int m = secondsRemaining / 60;
        int s = secondsRemaining % 60;
        return String.format("%02d:%02d", m, s);
    }
    
    /**
     * Null until loadAll or a running tick sets it. Until then the save methods return early, so
     * changes stay in memory only.
     */
    private static MinecraftServer lastServerForSave = null;

    private static File baseDir(MinecraftServer server) {
        // The folder is created on first use so that both files can be written into it.
        File dir = new File(server.m_6237_(), "serverconfig/jjk_domain_control");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private static File shrinesFile(MinecraftServer server) {
        return new File(baseDir(server), "shrines.json");
    }

    private static File configFile(MinecraftServer server) {
        return new File(baseDir(server), "domain_config.json");
    }

    /** Save shrines to JSON (atomic). */
    public static void saveShrines(MinecraftServer server) {
        // Without a server there is nowhere to write, so the in-memory list is kept unsaved.
        if (server == null) return;
        JsonArray arr = new JsonArray();
        // Written in list order; loadAll restores the same order, which keeps ROUND_ROBIN's
        // sequence across restarts.
        for (DomainShrine s : shrines) arr.add(s.toJson());
        String json = GSON.toJson(arr);
        AtomicFileUtil.atomicWrite(shrinesFile(server), json);
    }
   
    
    /** Post a formatted summary (Factions then per-player lines under each faction). */
    public static void sendFinalSummary(MinecraftServer server) {
        // ALL sends every line to everyone; ADMINS sends them through sendToAdmins.
        if (visibilityScores == Audience.NONE) return;

        // Header (gold)
        Component header = styled("[Domain] Final Scores", ChatFormatting.GOLD);
        if (visibilityScores == Audience.ALL) sendToAll(server, header); else sendToAdmins(server, header);

        // If no scores at all (no faction earned > 0)
        List<Map.Entry<String, Double>> factionsDesc = new ArrayList<>(factionScores.entrySet());
        factionsDesc.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        // If no faction earned more than zero, only one gray line follows the header.
        if (factionsDesc.isEmpty() || factionsDesc.stream().allMatch(e -> e.getValue() <= 0.0)) {
            Component none = styled(" No scoring occurred this round.", ChatFormatting.GRAY);
            if (visibilityScores == Audience.ALL) sendToAll(server, none); else sendToAdmins(server, none);
            return;
        }

        // Rank & print factions
        for (var fe : factionsDesc) {
            String faction = fe.getKey();
            double fPts = fe.getValue();
            if (fPts <= 0.0) continue;
            String factionName = prettyFaction(faction);
            // Floors to whole points, so 37.9 prints as 37.
            long fWhole = Math.round(Math.floor(fPts));
            ChatFormatting fColor = colorForFaction(faction);

            Component fLine = Component.m_237113_(String.format(" %s : %d", factionName, fWhole))
                    .m_6270_(Style.f_131099_.m_131136_(true).m_131140_(fColor));
            if (visibilityScores == Audience.ALL) sendToAll(server, fLine); else sendToAdmins(server, fLine);

            // Players for this faction
            Map<UUID, Double> perFaction = factionPlayerScores.getOrDefault(faction, Collections.emptyMap());
            if (perFaction.isEmpty()) continue;

            // Sort desc by points
            List<Map.Entry<UUID, Double>> players = new ArrayList<>(perFaction.entrySet());
            players.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));

            // Players with zero points are skipped before rank++, so ranks stay consecutive.
            int rank = 1;
            for (var pe : players) {
                double v = pe.getValue();
                if (v <= 0.0) continue; // don't spam zero-point contributors
                String name = nameFor(server, pe.getKey());
                long pts = Math.round(Math.floor(v));

                Component pLine = Component.m_237113_(String.format("   %2d) %s : %d", rank++, name, pts)); // default white
                if (visibilityScores == Audience.ALL) sendToAll(server, pLine); else sendToAdmins(server, pLine);
            }
        }
    }


    /** Save config to JSON (atomic). */
    public static void saveConfig(MinecraftServer server) {
        // Every tunable is written, including those the current scaling mode ignores, so switching
        // modes later keeps their values.
        if (server == null) return;
        JsonObject o = new JsonObject();
        o.addProperty("pointsToWin", pointsToWin);
        o.addProperty("secondsPerShrine", secondsPerShrine);
        o.addProperty("rotationMode", rotationMode.name());
        o.addProperty("overtimeEnabled", overtimeEnabled);

        o.addProperty("scalingMode", scalingMode.name());
        o.addProperty("baseRate", baseRate);
        o.addProperty("perPlayer", perPlayer);
        o.addProperty("maxRate", maxRate);
        o.addProperty("cappedMaxCount", cappedMaxCount);

        o.addProperty("visibilityControlClaims", visibilityControlClaims.name());
        o.addProperty("visibilityRotations", visibilityRotations.name());
        o.addProperty("visibilityWin", visibilityWin.name());
        o.addProperty("visibilityScores", visibilityScores.name());
        o.addProperty("visibilityCountdown", visibilityCountdown.name());

        String json = GSON.toJson(o);
        AtomicFileUtil.atomicWrite(configFile(server), json);
    }

    /** Load everything (call on server start). */
    public static void loadAll(MinecraftServer server) {
        // Remembered so that later setters and shrine edits can persist.
        lastServerForSave = server; // so we can save later
        // shrines
        File sFile = shrinesFile(server);
        // With no file, the in-memory shrines stay as they are.
        if (sFile.exists()) {
            try (FileReader r = new FileReader(sFile)) {
                JsonElement root = JsonParser.parseReader(r);
                if (root != null && root.isJsonArray()) {
                    // The list is replaced only once the root has parsed as an array. A shrine
                    // that fails fromJson is skipped with a message and the rest are kept.
                    shrines.clear();
                    for (JsonElement el : root.getAsJsonArray()) {
                        if (el.isJsonObject()) {
                            try {
                                shrines.add(DomainShrine.fromJson(el.getAsJsonObject()));
                            } catch (Exception ex) {
                                System.err.println("[Domain] Failed to parse a shrine: " + ex.getMessage());
                            }
                        }
                    }
                }
            } catch (IOException | JsonParseException e) {
                // unreadable or malformed file: keep current shrines
            }
        }

        // config
        File cFile = configFile(server);
        if (cFile.exists()) {
            try (FileReader r = new FileReader(cFile)) {
                // Malformed JSON or a non-object root changes nothing; a bad value (such as an
                // unknown enum name) stops the load there, keeping the fields set before it.
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                // Loaded values bypass the clamps the setters apply, so a file value such as
                // secondsPerShrine 5 is used as is.
                pointsToWin = o.has("pointsToWin") ? o.get("pointsToWin").getAsInt() : pointsToWin;
                secondsPerShrine = o.has("secondsPerShrine") ? o.get("secondsPerShrine").getAsInt() : secondsPerShrine;
                rotationMode = o.has("rotationMode") ? RotationMode.valueOf(o.get("rotationMode").getAsString()) : rotationMode;
                // Unlike the other keys, a missing overtimeEnabled key sets the flag to false
                // rather than keeping the current value.
                overtimeEnabled = o.has("overtimeEnabled") && o.get("overtimeEnabled").getAsBoolean();

                scalingMode = o.has("scalingMode") ? ScalingMode.valueOf(o.get("scalingMode").getAsString()) : scalingMode;
                baseRate = o.has("baseRate") ? o.get("baseRate").getAsDouble() : baseRate;
                perPlayer = o.has("perPlayer") ? o.get("perPlayer").getAsDouble() : perPlayer;
                maxRate = o.has("maxRate") ? o.get("maxRate").getAsDouble() : maxRate;
                cappedMaxCount = o.has("cappedMaxCount") ? o.get("cappedMaxCount").getAsInt() : cappedMaxCount;

                visibilityControlClaims = o.has("visibilityControlClaims") ? Audience.valueOf(o.get("visibilityControlClaims").getAsString()) : visibilityControlClaims;
                visibilityRotations = o.has("visibilityRotations") ? Audience.valueOf(o.get("visibilityRotations").getAsString()) : visibilityRotations;
                visibilityWin = o.has("visibilityWin") ? Audience.valueOf(o.get("visibilityWin").getAsString()) : visibilityWin;
                visibilityScores = o.has("visibilityScores") ? Audience.valueOf(o.get("visibilityScores").getAsString()) : visibilityScores;
                visibilityCountdown = o.has("visibilityCountdown") ? CountdownAudience.valueOf(o.get("visibilityCountdown").getAsString()) : visibilityCountdown;
            } catch (IOException | JsonParseException | IllegalStateException | IllegalArgumentException e) {
                // unreadable or malformed file: keep current config
            }
        }
    }

    /**
     * Build shrines from existing mission zones by name and replace the current list.
     * @return number of shrines successfully found/added
     */
    public static int setShrinesFromZoneNames(MinecraftServer server, List<String> names) {
        // Names with no matching zone are skipped, and duplicate names give duplicate shrines.
        // Built shrines always show particles.
        List<DomainShrine> list = new ArrayList<>();
        for (String n : names) {
            MissionZone mz = MissionZoneManager.getZoneByName(n);
            if (mz == null) continue;
            list.add(new DomainShrine(mz.getName(), mz.getCenter(), mz.getRadius(), mz.getDimension(), true));
        }
        // The list is replaced and saved even when no name matched, which leaves no shrines and
        // makes start refuse to run.
        setShrines(list);
        int ok = list.size(); int want = names.size();
        // Example: three names with two matches report "2/3 found".
        sendToAdmins(server, styled("[Domain] setshrines: " + ok + "/" + want + " found.", ChatFormatting.GOLD));
        return ok;
    }

    /** Top-N player scores (descending). If limit<=0, returns all. */
    public static List<Map.Entry<UUID, Double>> topPlayerScores(int limit) {
        // Returns all entries when the limit is zero or less; otherwise it returns a sublist of a
        // fresh local copy.
        List<Map.Entry<UUID, Double>> list = new ArrayList<>(playerScores.entrySet());
        list.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        if (limit > 0 && list.size() > limit) return list.subList(0, limit);
        return list;
    }

    /** Safe name lookup for a player UUID (online or from vanilla username cache). */
    public static String nameFor(MinecraftServer server, UUID id) {
        // Tries the online player first, then the profile cache, ignoring any exception it throws.
        // As a last resort it shows the first eight characters of the UUID string.
        ServerPlayer online = server.m_6846_().m_11259_(id);
        if (online != null) return online.m_36316_().getName();

        try {
            GameProfile profile = server.m_129927_().m_11002_(id).orElse(null);
            if (profile != null) return profile.getName();
        } catch (Exception ignored) {}
        
        String s = id.toString();
        return s.substring(0, 8);
    }

    /** Visibility gate for player scores (config: ADMINS/ALL/NONE). */
    public static boolean canViewScores(CommandSourceStack src) {
        // ADMINS uses the source's m_6761_(2) check, unlike chat broadcasts, which check each
        // player.
        return switch (visibilityScores) {
            case NONE -> false;
            case ADMINS -> src.m_6761_(2);
            case ALL -> true;
        };
    }

    /** Print top-N player scores to a command source. */
    public static void sendPlayerScores(CommandSourceStack src, int maxRows) {
        MinecraftServer server = src.m_81377_();
        // When scores are hidden, the source gets a failure message and no rows.
        if (!canViewScores(src)) {
            src.m_81352_(Component.m_237113_("Player scores are hidden by config."));
            return;
        }

        List<Map.Entry<UUID, Double>> top = topPlayerScores(maxRows);
        if (top.isEmpty()) {
            // No rows are printed before any player has scored in this match, or after stop has
            // cleared the scores.
            src.m_288197_(() -> Component.m_237113_("[Domain] No player contributions yet."), false);
            return;
        }

        src.m_288197_(() -> Component.m_237113_("[Domain] Player contributions this match:"), false);
        int rank = 1;
        for (var e : top) {
            // The lambda needs an effectively final copy of the rank, since rank itself changes on
            // every pass.
            final int thisRank = rank++;
            String name = nameFor(server, e.getKey());
            // Floors the points to whole numbers, so 12.5 shows as 12.
            long pts = Math.round(Math.floor(e.getValue()));   // floor whole points
            src.m_288197_(() -> Component.m_237113_(String.format(" %2d) %s : %d", thisRank, name, pts)), false);
        }
    }
}
