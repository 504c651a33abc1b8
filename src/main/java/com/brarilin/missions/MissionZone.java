/*
 * Holds the configuration and runtime state of one mission zone and turns it into JSON and back.
 * The state covers the base and active center, radius, dimension, entry rules, veil settings,
 * rewards, per-grade mob spawns, per-player cooldowns and an optional rotation. Admission checks
 * read the player's grade from ZoneDetectionHandler and the player's current mission from
 * MissionTracker. isVeilBlock reads ZoneDetectionHandler's veil restoration data under this zone's
 * name. Grade helpers create GradeConfig entries on demand in the shared gradeConfigs map, which
 * toJson and fromJson write and read through the nested GradeConfig and Rotate converters.
 * Cooldowns are kept and saved as absolute epoch-millisecond expiry times per player UUID.
 */
package com.brarilin.missions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A mutable zone definition: fields begin at the defaults below, setters change them one at a
 * time, and fromJson only overrides the keys that are present.
 */
public class MissionZone {
    private String name;
    private BlockPos center;
    /**
     * Null until something sets it; getCenter prefers this value over the base center whenever it
     * is non-null.
     */
    private BlockPos activeCenter = null;
    /**
     * Null means no rotation; hasRotation also treats a non-null rotation whose mode is "OFF" as
     * inactive.
     */
    private GradeConfig.Rotate rotate = null;
    private int radius;
    private ResourceLocation dimension;
    /**
     * Set together with requiredTokenId by setRequiredToken, and reset together with it by that
     * method.
     */
    private ItemStack requiredToken = ItemStack.f_41583_;
    private ItemStack reward = ItemStack.f_41583_;
    private int spawnDelay = 0;
    /**
     * The default is -1 and is stored and saved as given; no code in this class reads its meaning.
     */
    private int maxPlayers = -1;
    private int minPlayers = 1;

    private int cooldown = 0;
    /**
     * Maps a player UUID to the epoch millis at which that player's cooldown ends; entries stay in
     * the map after they expire and are simply compared against the clock.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    // Optional user-facing display name for the mission zone
    private String displayName = null;

    /**
     * Entry tags: when non-empty, isPlayerAllowed admits only players holding at least one of
     * them.
     */
    private List<String> lockedGrades = new ArrayList<>();
	
    // Zone boundary barrier ("veil")
    private String veilType = "glass";
    private int veilRadius = 5;
    private int veilHeight = 5;
    /**
     * While this is non-null and non-empty, isVeilEnabled returns true even when veilAlwaysOn is
     * false, so the default value turns the veil on.
     */
    private String veilBlockId = "minecraft:blue_stained_glass";
    
    /**
     * Keyed by group size; toJson writes each effect's id, duration and amplifier.
     */
    private final Map<Integer, List<MobEffectInstance>> groupBuffs = new HashMap<>();

    /**
     * Holding any one of these tags is enough; an empty list means the faction check is skipped.
     */
    private List<String> requiredFactions = new ArrayList<>();

    /**
     * Flattens the buff ids of every spawn entry of the grade, in spawn order; ids shared by
     * several spawns appear once per spawn. Grades without a config yield an immutable empty list.
     */
    public List<String> getBuffsForGrade(String grade) {
        GradeConfig cfg = gradeConfigs.get(grade);
        if (cfg == null) {
            return Collections.emptyList();
        }

        List<String> allBuffs = new ArrayList<>();
        for (GradeConfig.MobSpawnData spawn : cfg.mobSpawns) {
            allBuffs.addAll(Arrays.asList(spawn.buffs));
        }
        return allBuffs;
    }

    /**
     * Add a buff (effect id) to every mob spawn entry of the given grade.
     * Creates a default mob spawn entry first if the grade has none.
     */
    public void addBuffForGrade(String grade, String effectId) {
        // Creates and stores an empty GradeConfig for an unknown grade, so calling this method
        // also registers the grade.
        GradeConfig cfg = gradeConfigs.computeIfAbsent(grade, g -> new GradeConfig());
        if (cfg.mobSpawns.isEmpty()) {
            // create a default MobSpawnData if none
            cfg.mobSpawns.add(new GradeConfig.MobSpawnData(new ResourceLocation("minecraft", "zombie"), 1, new String[0]));
        }

        for (GradeConfig.MobSpawnData spawn : cfg.mobSpawns) {
            // Java arrays have a fixed length, so the array is copied into a list, extended, and
            // written back as a new array.
            List<String> buffs = new ArrayList<>(Arrays.asList(spawn.buffs));
            // Skips spawns that already have the id, so calling this twice adds nothing the second
            // time.
            if (!buffs.contains(effectId)) {
                buffs.add(effectId);
                spawn.buffs = buffs.toArray(new String[0]);
            }
        }
    }

    /**
     * Remove a buff (effect id) from the given grade.
     * Returns true if removed from any mob spawn.
     */

    public boolean removeBuffForGrade(String grade, String effectId) {
        // An unknown grade is reported as not removed and, unlike addBuffForGrade, no config is
        // created.
        GradeConfig cfg = gradeConfigs.get(grade);
        if (cfg == null) return false;

        boolean removedAny = false;
        for (GradeConfig.MobSpawnData spawn : cfg.mobSpawns) {
            List<String> buffs = new ArrayList<>(Arrays.asList(spawn.buffs));
            // removeIf drops every copy of the id from this spawn, and the array is rebuilt only
            // when something was removed.
            boolean removed = buffs.removeIf(e -> e.equals(effectId));
            if (removed) {
                spawn.buffs = buffs.toArray(new String[0]);
                removedAny = true;
            }
        }
        return removedAny;
    }
    /**
     * When true, isPlayerAllowed rejects every player before any other check runs.
     */
    private boolean locked = false;


    private boolean veilAlwaysOn = false;
    private boolean entryClosed = false;

    /**
     * The id string that getTokenItem resolves; setRequiredToken derives it from a stack, while
     * setRequiredTokenId and fromJson can set it directly.
     */
    private String requiredTokenId = null;
    
    private ItemStack questReward = ItemStack.f_41583_;         // reward for FIRST COMPLETION of this mission
    private ItemStack repeatReward = ItemStack.f_41583_;        // defaults for repeat runs (can be overridden per grade)

    /**
     * Grade tag to per-grade config; several methods create entries here with computeIfAbsent.
     */
    private final Map<String, GradeConfig> gradeConfigs = new HashMap<>();

    private UUID host;

    /**
     * Does a linear scan of the restoration list stored under this zone's name; a zone with no
     * list, or a position not in it, returns false.
     */
    public boolean isVeilBlock(BlockPos pos) {
        // Get the list of restored blocks for the veil of this mission zone
        List<?> blocks = ZoneDetectionHandler.getVeilRestorationData().get(this.getName());
        if (blocks == null) return false;
        for (Object obj : blocks) {
            // Elements of another type in the list are ignored rather than failing the lookup.
            if (obj instanceof ZoneDetectionHandler.RestoredBlock) {
                ZoneDetectionHandler.RestoredBlock rb = (ZoneDetectionHandler.RestoredBlock) obj;
                if (rb.pos.equals(pos)) return true;
            }
        }
        return false;
    }


    /**
     * Only the four core fields are set here; every other setting keeps its field default until a
     * setter or fromJson changes it.
     */
    public MissionZone(String name, BlockPos center, int radius, ResourceLocation dimension) {
        this.name = name;
        this.center = center;
        this.radius = radius;
        this.dimension = dimension;
    }

    public void setCenter(BlockPos center) { this.center = center; }
    public void setRadius(int radius) { this.radius = radius; }
    public void setDimension(ResourceLocation dimension) { this.dimension = dimension; }

    /**
     * Returns the configured center as is, ignoring any active center; toJson saves this value
     * under x, y and z.
     */
    public BlockPos getBaseCenter() {
        return center;
    }
    
    // Getter
    public BlockPos getActiveCenter() {
        return activeCenter;
    }

    // Setter
    public void setActiveCenter(BlockPos pos) {
        // Passing null clears the override so getCenter falls back to the base center.
        this.activeCenter = pos;
    }

    
    public String getName() { return name; }

    /** The active center when one is set, otherwise the base center. */
    public BlockPos getCenter() { return activeCenter != null ? activeCenter : center; }
    public int getRadius() { return radius; }
    public ResourceLocation getDimension() { return dimension; }

    public int getSpawnDelay() { return spawnDelay; }
    public void setSpawnDelay(int seconds) { this.spawnDelay = seconds; }

    /**
     * The value is in seconds; applyCooldown multiplies it by 1000 to get milliseconds.
     */
    public int getCooldownSeconds() { return cooldown; }
    public void setCooldown(int seconds) { this.cooldown = seconds; }
    
    /** Accessor for the maximum allowed party size */
    public int getMaxPlayers() {
        return maxPlayers;
    }

    /** Updates the maximum allowed party size */
    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }
    public int getMinPlayers() {
        return minPlayers;
    }

    public void setMinPlayers(int minPlayers) {
        this.minPlayers = minPlayers;
    }
    public String getVeilType() {
        return veilType;
    }

    public void setVeilType(String veilType) {
        this.veilType = veilType;
    }

    public int getVeilRadius() {
        return veilRadius;
    }

    public void setVeilRadius(int veilRadius) {
        this.veilRadius = veilRadius;
    }

    public int getVeilHeight() {
        return veilHeight;
    }

    public void setVeilHeight(int veilHeight) {
        this.veilHeight = veilHeight;
    }

    public String getVeilBlockId() {
        return veilBlockId;
    }

    public void setVeilBlockId(String veilBlockId) {
        this.veilBlockId = veilBlockId;
    }

    /**
     * Returns the live list, so changes made through it alter this zone's entry rules and what
     * toJson writes.
     */
    public List<String> getRequiredFactions() {
        return requiredFactions;
    }

    /**
     * Keeps the given list reference, so the caller's later changes to that list show up here.
     */
    public void setRequiredFactions(List<String> factions) {
        this.requiredFactions = factions;
    }

    /**
     * Adds the tag at most once, so the list has no duplicates when only this method adds to it.
     */
    public void addFaction(String tag) {
        if (!requiredFactions.contains(tag)) {
            requiredFactions.add(tag);
        }
    }

    public void removeFaction(String tag) {
        requiredFactions.remove(tag);
    }
    
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String s) {
        // Blank or null input is stored as null, so getDisplayOrName falls back to the internal
        // name.
        this.displayName = (s == null || s.isBlank()) ? null : s;
    }

    /** What to show to players. Falls back to {@link #getName()} when no display name is set. */
    public String getDisplayOrName() {
        return (displayName != null && !displayName.isBlank()) ? displayName : name;
    }

    
    public GradeConfig.Rotate getRotate() { return rotate; }
    public void setRotate(GradeConfig.Rotate rotate) { this.rotate = rotate; }
    /**
     * The mode is compared ignoring case, so "off" and "Off" also count as no rotation.
     */
    public boolean hasRotation() { return rotate != null && !"OFF".equalsIgnoreCase(rotate.mode); }


    
    public boolean hasFaction(String tag) {
        return requiredFactions.contains(tag);
    }

    /**
     * Replaces any earlier tags: afterwards the list holds exactly this one tag.
     */
    public void setFaction(String tag) {
        // Keep as a single-item list for simplicity
        requiredFactions.clear();
        requiredFactions.add(tag);
    }
    
    public boolean isEntryClosed() { return entryClosed; }
    public void setEntryClosed(boolean closed) { this.entryClosed = closed; }
    /**
     * Returns the live list; the same sharing as getRequiredFactions applies to this and the
     * technique and grade lists below.
     */
    public List<String> getLockedGrades() {
        return lockedGrades;
    }

    public void setLockedGrades(List<String> grades) {
        this.lockedGrades = grades;
    }

    public void addLockedGrade(String tag) {
        if (!lockedGrades.contains(tag)) {
            lockedGrades.add(tag);
        }
    }

    public void removeLockedGrade(String tag) {
        lockedGrades.remove(tag);
    }

    /**
     * Like the faction list: any one matching tag passes, and an empty list means no requirement.
     */
    private List<String> requiredTechniques = new ArrayList<>();

    public List<String> getRequiredTechniques() {
        return requiredTechniques;
    }

    public void setRequiredTechniques(List<String> techniques) {
        this.requiredTechniques = techniques;
    }

    public void addRequiredTechnique(String tag) {
        if (!requiredTechniques.contains(tag)) {
            requiredTechniques.add(tag);
        }
    }

    public void removeRequiredTechnique(String tag) {
        requiredTechniques.remove(tag);
    }
    
    private List<String> requiredGrades = new ArrayList<>();

    public List<String> getRequiredGrades() {
        return requiredGrades;
    }

    public void setRequiredGrades(List<String> grades) {
        this.requiredGrades = grades;
    }

    public void addRequiredGrade(String tag) {
        if (!requiredGrades.contains(tag)) {
            requiredGrades.add(tag);
        }
    }

    public void removeRequiredGrade(String tag) {
        requiredGrades.remove(tag);
    }
    
    /**
     * Checks run in a fixed order and the first failure returns false. Each non-empty tag list is
     * met when the player's m_19880_ collection contains at least one of its entries, so a player
     * tagged only "b" passes a list of ["a","b"].
     */
    public boolean isPlayerAllowed(ServerPlayer player) {
        if (locked) return false;

        // Only allow players with a grade tag
        if (ZoneDetectionHandler.getPlayerGrade(player) == null) {
            return false;
        }

        // If entry is closed, only allow players who are already in this mission
        if (entryClosed) {
            // With entry closed, only a player whose tracked mission points at a zone with this
            // same name gets past this point; zones are matched by name, not by object identity.
            var mi = MissionTracker.get(player);
            if (mi == null || mi.getZone() == null || !mi.getZone().getName().equals(this.name)) {
                return false;
            }
        }

        // Faction requirement
        if (!requiredFactions.isEmpty()) {
            // anyMatch means any one tag is enough; requiring every tag would need allMatch.
            boolean hasFaction = requiredFactions.stream().anyMatch(player.m_19880_()::contains);
            if (!hasFaction) return false;
        }

        // Locked grades requirement
        if (!lockedGrades.isEmpty()) {
            boolean hasGrade = lockedGrades.stream().anyMatch(player.m_19880_()::contains);
            if (!hasGrade) return false;
        }

        // Required techniques requirement
        if (!requiredTechniques.isEmpty()) {
            boolean hasTech = requiredTechniques.stream().anyMatch(player.m_19880_()::contains);
            if (!hasTech) return false;
        }
        
        // Required grades
        if (!requiredGrades.isEmpty()) {
            boolean hasGrade = requiredGrades.stream().anyMatch(player.m_19880_()::contains);
            if (!hasGrade) return false;
        }

        return true;
    }
    /**
     * The match is case-sensitive and only "always" turns the veil on, while any other non-null
     * string turns it off; mode must not be null.
     */
    public void setVeilMode(String mode) {
        this.veilAlwaysOn = mode.equals("always");
    }
    
    public void setRequiredToken(ItemStack stack) {
        // A null stack or one for which m_41619_ is true clears both token fields instead of
        // storing anything.
        if (stack != null && !stack.m_41619_()) {
            // The id string is taken from the stack through this call chain and later resolved
            // again by getTokenItem.
            requiredTokenId = stack.m_41720_().m_204114_().m_205785_().m_135782_().toString();
            requiredToken = stack.m_41777_(); // Save a copy
        } else {
            requiredTokenId = null;
            requiredToken = ItemStack.f_41583_;
        }
    }

	/**
	 * Hands out m_41777_ of the stored stack rather than the field itself.
	 */
	public ItemStack getRequiredToken() {
	    return requiredToken.m_41777_();
	}


	public void setGradeConfig(String grade, GradeConfig config) {
	    gradeConfigs.put(grade, config);
	}

	public GradeConfig getGradeConfig(String grade) {
	    return gradeConfigs.get(grade);
	}
    /**
     * Returns the live map, so entries added or removed through it change what toJson saves.
     */
    public Map<String, GradeConfig> getGradeConfigs() {
        return gradeConfigs;
    }

    /**
     * Returns the grade's own reward field, which may still be ItemStack.f_41583_ if never set;
     * unknown grades also get ItemStack.f_41583_.
     */
    public ItemStack getRewardForGrade(String grade) {
        GradeConfig config = gradeConfigs.get(grade);
        return config != null ? config.reward : ItemStack.f_41583_;
    }

    public ItemStack getRewardForGradeSafe(String grade) {
        ItemStack item = getRewardForGrade(grade);
        // Falls back to the zone-wide reward when the grade has no config or its reward passes the
        // m_41619_ check.
        return item.m_41619_() ? this.reward : item;
    }

    
    public void setHost(UUID host) {
        this.host = host;
    }
    public UUID getHost() { return host; }
    /**
     * Defaults to true; fromJson also restores it to true when the key is absent.
     */
    private boolean veilUp = true;
    public boolean isVeilUp() {
        return veilUp;
    }

    public void setVeilUp(boolean up) {
        this.veilUp = up;
    }
    
    public boolean isLocked() { return locked; }

    /**
     * Replaces any earlier list for this group size with the given list reference.
     */
    public void setGroupBuffs(int groupSize, List<MobEffectInstance> effects) {
        groupBuffs.put(groupSize, effects);
    }

    /**
     * Appends to the list for this group size, creating it on the first call; this is how fromJson
     * rebuilds the map.
     */
    public void addGroupBuff(int groupSize, MobEffectInstance effect) {
        groupBuffs.computeIfAbsent(groupSize, k -> new ArrayList<>()).add(effect);
    }
    public void applyCooldown(UUID playerId) {
        // Stores an absolute expiry: with a 30-second cooldown at now = 1,000,000 ms the entry
        // becomes 1,030,000. Changing the cooldown later does not move expiries already stored.
        cooldowns.put(playerId, System.currentTimeMillis() + (cooldown * 1000L));
    }

    /**
     * A player with no entry is never on cooldown; the end instant itself already counts as
     * expired.
     */
    public boolean isOnCooldown(UUID playerId) {
        Long expire = cooldowns.get(playerId);
        return expire != null && System.currentTimeMillis() < expire;
    }


    /**
     * Schedules the next move one interval after the given time, for example interval 60 at
     * 1,000,000 ms gives nextAt 1,060,000. A null rotation or an interval of zero or less leaves
     * nextAt unchanged.
     */
    public void armNextRotation(long nowMillis) {
        if (rotate != null && rotate.intervalSeconds > 0) {
            // The 1000L literal makes the product a long, so large intervals do not overflow int
            // arithmetic.
            rotate.nextAt = nowMillis + rotate.intervalSeconds * 1000L;
        }
    }
    
    public Item getTokenItem() {
        // No id set, or an empty one, means no token item, and null is returned.
        if (requiredTokenId == null || requiredTokenId.isEmpty()) {
            return null;
        }
        ResourceLocation loc = ResourceLocation.m_135820_(requiredTokenId);
        if (loc == null) {
            return null;
        }
        // Resolves the id through the Forge item registry; what an unknown id returns depends on
        // that registry.
        return ForgeRegistries.ITEMS.getValue(loc);
    }

    public Map<Integer, List<MobEffectInstance>> getGroupBuffs() {
        return groupBuffs;
    }
    /**
     * Milliseconds left, never negative: an expiry 5,000 ms away returns 5000, and a past or
     * missing expiry returns 0.
     */
    public long getCooldownRemaining(UUID playerId) {
        Long expire = cooldowns.get(playerId);
        if (expire == null) return 0L;
        long remaining = expire - System.currentTimeMillis();
        return remaining > 0 ? remaining : 0L;
    }
    /**
     * Returns the same map as getCooldownMap, not a separate one.
     */
    public Map<UUID, Long> getPlayerCooldowns() { return cooldowns; }
    public void setRewardForGrade(String grade, ItemStack reward) {
        // Creates the grade config if missing; the stack is stored as given, unlike
        // setRepeatRewardForGrade, which stores m_41777_ of it.
        gradeConfigs.computeIfAbsent(grade, g -> new GradeConfig())
            .reward = reward;
    }
    public void setRepeatRewardForGrade(String grade, ItemStack stack) {
        gradeConfigs.computeIfAbsent(grade, g -> new GradeConfig()).repeatReward = stack.m_41777_();
    }

    /**
     * Appends another spawn entry, so repeated calls build up several spawns for the grade instead
     * of replacing the old one.
     */
    public void setMobSpawnForGrade(String grade, ResourceLocation mobId, int count, String[] buffs) {
        GradeConfig config = gradeConfigs.computeIfAbsent(grade, g -> new GradeConfig());
        config.mobSpawns.add(new GradeConfig.MobSpawnData(mobId, count, buffs));
    }

    /**
     * True if the veil is forced on or any non-empty block id is set; with the default block id
     * this is true until the id is cleared.
     */
    public boolean isVeilEnabled() {
        return veilAlwaysOn || (veilBlockId != null && !veilBlockId.isEmpty());
    }
    public void setLocked(boolean locked) { this.locked = locked; }
     public boolean isVeilAlwaysOn() { return veilAlwaysOn; }
    public void setVeilAlwaysOn(boolean veilAlwaysOn) { this.veilAlwaysOn = veilAlwaysOn; }

    public String getRequiredTokenId() { return requiredTokenId; }
    /**
     * Sets only the id string; requiredToken keeps whatever stack it had.
     */
    public void setRequiredTokenId(String id) { this.requiredTokenId = id; }
    public void setReward(ItemStack reward) { this.reward = reward; }
    public ItemStack getReward() { return reward; }

    /** "all" pays kill-completion rewards to every participant, "killer" only to the last killer. */
    private String rewardMode = "all";
    public String getRewardMode() { return rewardMode; }
    /**
     * Any string is stored; this class does not check it against "all" or "killer".
     */
    public void setRewardMode(String mode) { this.rewardMode = mode; }
    
    // Quest (first-completion) reward per zone
    public ItemStack getQuestReward() { return questReward; }
    public void setQuestReward(ItemStack stack) { this.questReward = stack.m_41777_(); }

    // Repeat reward (defaults; grade can override)
    public ItemStack getRepeatReward() { return repeatReward; }
    public void setRepeatReward(ItemStack stack) { this.repeatReward = stack.m_41777_(); }
    /**
     * Always writes name, base center, radius, dimension, veilUp, the numeric and veil settings,
     * locked, reward_mode and cooldowns; everything else is written only when set, non-empty or
     * not m_41619_. Key names here must match those read by fromJson.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        // The base center is saved here; an active center goes under its own nested key below.
        json.addProperty("x", center.m_123341_());
        json.addProperty("y", center.m_123342_());
        json.addProperty("z", center.m_123343_());
        json.addProperty("radius", radius);
        json.addProperty("dimension", dimension.toString());
        json.addProperty("veilUp", this.veilUp);
        if (displayName != null && !displayName.isBlank()) { json.addProperty("display_name", displayName); }


        // Save active center if set
        if (activeCenter != null) {
            JsonObject ac = new JsonObject();
            ac.addProperty("x", activeCenter.m_123341_());
            ac.addProperty("y", activeCenter.m_123342_());
            ac.addProperty("z", activeCenter.m_123343_());
            json.add("active_center", ac);
        }
        if (!reward.m_41619_()) {
            // If the codec fails to encode a stack, the key is left out instead of stopping the
            // save.
            DataResult<JsonElement> result = ItemStack.f_41582_.encodeStart(JsonOps.INSTANCE, reward);
            result.result().ifPresent(element -> json.add("reward", element));
        }

        if (!repeatReward.m_41619_()) {
            ItemStack.f_41582_.encodeStart(JsonOps.INSTANCE, repeatReward).result().ifPresent(el -> json.add("repeat_reward", el));
        }
        if (!questReward.m_41619_()) {
            DataResult<JsonElement> result = ItemStack.f_41582_.encodeStart(JsonOps.INSTANCE, questReward);
            result.result().ifPresent(element -> json.add("quest_reward", element));
        }
        
        if (!lockedGrades.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (String grade : lockedGrades) arr.add(grade);
            json.add("locked_grades", arr);
        }
        // These fields are written every time, so a saved zone keeps even its default values.
        json.addProperty("spawn_delay", spawnDelay);
        json.addProperty("cooldown_seconds", cooldown);
        json.addProperty("max_players", maxPlayers);  
        json.addProperty("min_players", minPlayers);
        json.addProperty("veil_type", veilType);
        json.addProperty("veil_radius", veilRadius);
        json.addProperty("veil_height", veilHeight);
        json.addProperty("veil_block_id", veilBlockId);
        json.addProperty("locked", locked);
        json.addProperty("veil_always_on", veilAlwaysOn);
        // Written only when set, so a zone without a token id loads with requiredTokenId still
        // null.
        if (requiredTokenId != null) { json.addProperty("required_token", requiredTokenId); }
        if (!requiredFactions.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (String tag : requiredFactions) arr.add(tag);
            json.add("required_factions", arr);
        }
        if (!requiredTechniques.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (String tag : requiredTechniques) arr.add(tag);
            json.add("required_techniques", arr);
        }
        if (!requiredGrades.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (String tag : requiredGrades) arr.add(tag);
            json.add("required_grades", arr);
        }
        if (!groupBuffs.isEmpty()) {
            JsonObject buffsJson = new JsonObject();
            for (Map.Entry<Integer, List<MobEffectInstance>> entry : groupBuffs.entrySet()) {
                JsonArray arr = new JsonArray();
                for (MobEffectInstance effect : entry.getValue()) {
                    JsonObject o = new JsonObject();
                    // Effects are saved by registry key, duration and amplifier only; other
                    // MobEffectInstance settings are not saved.
                    o.addProperty("effect", ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()).toString());
                    o.addProperty("duration", effect.m_19557_());
                    o.addProperty("amplifier", effect.m_19564_());
                    arr.add(o);
                }
                // JSON object keys must be strings, so the integer group size is written as text
                // and parsed back with Integer.parseInt in fromJson.
                buffsJson.add(entry.getKey().toString(), arr);
            }
            json.add("group_buffs", buffsJson);
        }
        json.addProperty("reward_mode", rewardMode);

        // Saved separately from required_token so fromJson can restore the full stack as well as
        // the id.
        if (!requiredToken.m_41619_()) {
            DataResult<JsonElement> result = ItemStack.f_41582_.encodeStart(JsonOps.INSTANCE, requiredToken);
            result.result().ifPresent(element -> json.add("required_token_stack", element));
        }

        if (!gradeConfigs.isEmpty()) {
            JsonObject gradesJson = new JsonObject();
            for (Map.Entry<String, GradeConfig> entry : gradeConfigs.entrySet()) {
                JsonObject gradeJson = entry.getValue().toJson();
                gradesJson.add(entry.getKey(), gradeJson);
            }
            json.add("grades", gradesJson);
        }
        // For each player UUID, persist the absolute expiry timestamp
        JsonObject cooldownJson = new JsonObject();
        // Expired entries are saved too, since nothing here removes them from the map.
        for (Map.Entry<UUID, Long> entry : cooldowns.entrySet()) {
            cooldownJson.addProperty(entry.getKey().toString(), entry.getValue());
        }
        // Added even when empty, so every saved zone has a cooldowns object.
        json.add("cooldowns", cooldownJson);
        if (rotate != null) {
            json.add("rotate", rotate.toJson());
        }

        return json;
    }

   

    /**
     * Builds a zone from toJson's output. The name, x, y, z, radius and dimension keys must be
     * present; every other key is optional and keeps the field default when missing. Reads happen
     * in a fixed order, which matters where two keys set the same state.
     */
    public static MissionZone fromJson(JsonObject json) {
        String name = json.get("name").getAsString();
        int x = json.get("x").getAsInt();
        int y = json.get("y").getAsInt();
        int z = json.get("z").getAsInt();
        int radius = json.get("radius").getAsInt();
        ResourceLocation dim = ResourceLocation.m_135820_(json.get("dimension").getAsString());

        MissionZone zone = new MissionZone(name, new BlockPos(x, y, z), radius, dim);
        
        if (json.has("display_name")) {
            zone.setDisplayName(json.get("display_name").getAsString());
        }

        // Missing veilUp loads as true, matching the field default.
        zone.veilUp = json.has("veilUp") ? json.get("veilUp").getAsBoolean() : true;


        // Load active center if present
        if (json.has("active_center") && json.get("active_center").isJsonObject()) {
            JsonObject ac = json.getAsJsonObject("active_center");
            BlockPos acPos = new BlockPos(
                ac.get("x").getAsInt(),
                ac.get("y").getAsInt(),
                ac.get("z").getAsInt()
            );
            zone.setActiveCenter(acPos);
        }
        // A stack the codec cannot parse is skipped and the zone reward stays ItemStack.f_41583_.
        if (json.has("reward")) {
            ItemStack.f_41582_.parse(JsonOps.INSTANCE, json.get("reward")).result().ifPresent(zone::setReward);
        }
        if (json.has("locked_grades")) {
            JsonArray arr = json.getAsJsonArray("locked_grades");
            List<String> grades = new ArrayList<>();
            for (JsonElement el : arr) grades.add(el.getAsString());
            zone.setLockedGrades(grades);
        }
        if (json.has("quest_reward")) {
            ItemStack.f_41582_.parse(JsonOps.INSTANCE, json.get("quest_reward"))
              .result().ifPresent(zone::setQuestReward);
        }
        if (json.has("repeat_reward")) {
            ItemStack.f_41582_.parse(JsonOps.INSTANCE, json.get("repeat_reward"))
              .result().ifPresent(zone::setRepeatReward);
        }

    
        // Each of these goes through its setter, so a key that is absent leaves the constructor
        // default.
        if (json.has("spawn_delay")) zone.setSpawnDelay(json.get("spawn_delay").getAsInt());
        if (json.has("cooldown_seconds")) zone.setCooldown(json.get("cooldown_seconds").getAsInt());
        if (json.has("max_players")) zone.setMaxPlayers(json.get("max_players").getAsInt());
        if (json.has("min_players")) zone.setMinPlayers(json.get("min_players").getAsInt());

        // Load veil fields
        if (json.has("veil_type")) zone.setVeilType(json.get("veil_type").getAsString());
        if (json.has("veil_radius")) zone.setVeilRadius(json.get("veil_radius").getAsInt());
        if (json.has("veil_height")) zone.setVeilHeight(json.get("veil_height").getAsInt());
        if (json.has("veil_block_id")) zone.setVeilBlockId(json.get("veil_block_id").getAsString());

        if (json.has("locked")) zone.setLocked(json.get("locked").getAsBoolean());
        if (json.has("veil_always_on")) zone.setVeilAlwaysOn(json.get("veil_always_on").getAsBoolean());


        // Loaded before the stack key on purpose: if required_token_stack also parses,
        // setRequiredToken below overwrites this id with one taken from the stack.
        if (json.has("required_token")) zone.setRequiredTokenId(json.get("required_token").getAsString());
        if (json.has("required_token_stack")) { ItemStack.f_41582_.parse(JsonOps.INSTANCE, json.get("required_token_stack")).result().ifPresent(zone::setRequiredToken); }
        if (json.has("required_factions")) {
            JsonArray arr = json.getAsJsonArray("required_factions");
            List<String> tags = new ArrayList<>();
            for (JsonElement el : arr) tags.add(el.getAsString());
            zone.setRequiredFactions(tags);
        }
        if (json.has("required_techniques")) {
            List<String> tags = new ArrayList<>();
            for (JsonElement el : json.getAsJsonArray("required_techniques")) tags.add(el.getAsString());
            zone.setRequiredTechniques(tags);
        }
        if (json.has("required_grades")) {
            List<String> tags = new ArrayList<>();
            for (JsonElement el : json.getAsJsonArray("required_grades")) tags.add(el.getAsString());
            zone.setRequiredGrades(tags);
        }
        if (json.has("group_buffs")) {
            // Keys must be integer strings as written by toJson; each effect is added to its size
            // through addGroupBuff.
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("group_buffs").entrySet()) {
                for (JsonElement el : entry.getValue().getAsJsonArray()) {
                    JsonObject o = el.getAsJsonObject();
                    MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.m_135820_(o.get("effect").getAsString()));
                    // Effects whose id the Forge registry does not return are skipped instead of
                    // failing the load.
                    if (effect != null) zone.addGroupBuff(Integer.parseInt(entry.getKey()),
                            new MobEffectInstance(effect, o.get("duration").getAsInt(), o.get("amplifier").getAsInt()));
                }
            }
        }
        if (json.has("reward_mode")) zone.setRewardMode(json.get("reward_mode").getAsString());
        // Each grade is rebuilt by GradeConfig.fromJson, which also accepts older key names.
        if (json.has("grades")) {
            JsonObject grades = json.getAsJsonObject("grades");
            for (String grade : grades.keySet()) {
                JsonObject obj = grades.getAsJsonObject(grade);
                GradeConfig config = GradeConfig.fromJson(obj);
                zone.setGradeConfig(grade, config);
            }
        }
        if (json.has("cooldowns")) {
            JsonObject cooldownJson = json.getAsJsonObject("cooldowns");
            for (Map.Entry<String, JsonElement> entry : cooldownJson.entrySet()) {
                try {
                    // A key that is not a valid UUID or a value that is not a number throws here,
                    // and the catch below skips just that entry.
                    UUID id = UUID.fromString(entry.getKey());
                    long value = entry.getValue().getAsLong();
                    // Values are absolute expiry times, so cooldowns that ran out while the data
                    // was stored are already expired after loading.
                    zone.getCooldownMap().put(id, value);
                } catch (Exception e) {
                    // Skip malformed entries
                }
            }
        }
        
         // Load rotation if present
        if (json.has("rotate") && json.get("rotate").isJsonObject()) {
            // A rotate value that is not a JSON object is ignored and the zone stays without
            // rotation.
            zone.setRotate(GradeConfig.Rotate.fromJson(json.getAsJsonObject("rotate")));
        }


        return zone;
    }
    /**
     * Same map as getPlayerCooldowns; fromJson fills cooldowns through it.
     */
    public Map<UUID, Long> getCooldownMap() {
        return cooldowns;
    }
    /**
     * Per-grade settings: an ordered list of mob spawns plus a first reward and a repeat reward,
     * both starting at ItemStack.f_41583_.
     */
    public static class GradeConfig {
        public List<MobSpawnData> mobSpawns = new ArrayList<>();
        public ItemStack reward = ItemStack.f_41583_;
        public ItemStack repeatReward = ItemStack.f_41583_;

        public GradeConfig() {}

        /**
         * One spawn entry; the buffs array is replaced as a whole by the grade buff helpers, never
         * changed in place.
         */
        public static class MobSpawnData {
            public ResourceLocation mobId;
            public int count;
            public String[] buffs;
            /**
             * Extra name and value pairs saved and loaded with the spawn; the mob id is not
             * required here, but GradeConfig.fromJson drops entries without one.
             */
            public List<AttributeModifierData> attributes = new ArrayList<>();

            public MobSpawnData(ResourceLocation mobId, int count, String[] buffs) {
                this.mobId = mobId;
                this.count = count;
                this.buffs = buffs;
            }

            public static class AttributeModifierData {
                public String attribute;
                public double value;
                
                public AttributeModifierData(String attribute, double value) {
                    this.attribute = attribute;
                    this.value = value;
                }
            }
        }

        /**
         * Writes spawns under "mobs", the key fromJson checks first; rewards are written only when
         * they do not pass the m_41619_ check.
         */
        public JsonObject toJson() {
            JsonObject json = new JsonObject();

            JsonArray mobsArr = new JsonArray();
            for (MobSpawnData mob : mobSpawns) {
                JsonObject mobJson = new JsonObject();
                if (mob.mobId != null) {
                    mobJson.addProperty("mob_id", mob.mobId.toString());
                }
                mobJson.addProperty("count", mob.count);
                // Buffs are saved as one space-joined string: ["a","b"] becomes "a b", and
                // fromJson splits it back on whitespace. An empty array becomes "", which fromJson
                // reads back as no buffs.
                mobJson.addProperty("buffs", String.join(" ", mob.buffs));
                
                // Save attributes
                if (!mob.attributes.isEmpty()) {
                    JsonArray attrArray = new JsonArray();
                    for (MobSpawnData.AttributeModifierData attr : mob.attributes) {
                        JsonObject attrObj = new JsonObject();
                        attrObj.addProperty("attribute", attr.attribute);
                        attrObj.addProperty("value", attr.value);
                        attrArray.add(attrObj);
                    }
                    mobJson.add("attributes", attrArray);
                }
                
                mobsArr.add(mobJson);
            }
            json.add("mobs", mobsArr);

            if (!reward.m_41619_()) {
                ItemStack.f_41582_.encodeStart(JsonOps.INSTANCE, reward).result().ifPresent(element -> json.add("reward", element));
            }
            if (!repeatReward.m_41619_()) {
                ItemStack.f_41582_.encodeStart(JsonOps.INSTANCE, repeatReward).result().ifPresent(el -> json.add("repeat_reward", el));
            }

            return json;
        }
        
        /**
         * Rotation schedule and progress for a zone: the settings plus the runtime values nextAt,
         * index and justMovedAt, which toJson saves so progress survives a reload.
         */
        public static class Rotate {
            public String mode = "OFF";               // "OFF" disables rotation
            public int intervalSeconds = 0;           // 0 disables auto-rotation
            public String group = null;               // optional group name
            public List<Waypoint> waypoints = new ArrayList<>();
            /**
             * armNextRotation sets this to an interval after a given time.
             */
            public long nextAt = 0L;                  // epoch millis for next move
            public int index = 0;                     // sequence index
            /**
             * Saved and loaded like nextAt; this class never reads it.
             */
            public long justMovedAt = 0L;

            /**
             * The group is written only when non-empty, and each waypoint is saved with its own
             * dimension.
             */
            public JsonObject toJson() {
                JsonObject o = new JsonObject();
                o.addProperty("mode", mode);
                o.addProperty("interval_seconds", intervalSeconds);
                if (group != null && !group.isEmpty()) o.addProperty("group", group);
                JsonArray arr = new JsonArray();
                for (Waypoint w : waypoints) {
                    JsonObject jw = new JsonObject();
                    jw.addProperty("x", w.pos.m_123341_());
                    jw.addProperty("y", w.pos.m_123342_());
                    jw.addProperty("z", w.pos.m_123343_());
                    jw.addProperty("dimension", w.dimension.toString());
                    arr.add(jw);
                }
                o.add("waypoints", arr);
                o.addProperty("next_at", nextAt);
                o.addProperty("index", index);
                o.addProperty("just_moved_at", justMovedAt);
                return o;
            }

            /**
             * Missing keys keep the defaults, so an empty object gives mode "OFF" with no
             * waypoints.
             */
            public static Rotate fromJson(JsonObject o) {
                Rotate r = new Rotate();
                if (o.has("mode")) r.mode = o.get("mode").getAsString();
                if (o.has("interval_seconds")) r.intervalSeconds = o.get("interval_seconds").getAsInt();
                if (o.has("group")) r.group = o.get("group").getAsString();
                if (o.has("waypoints") && o.get("waypoints").isJsonArray()) {
                    for (JsonElement el : o.getAsJsonArray("waypoints")) {
                        // Non-object waypoints are skipped, but an object waypoint must have x, y,
                        // z and dimension or reading it fails.
                        if (!el.isJsonObject()) continue;
                        JsonObject jw = el.getAsJsonObject();
                        int x = jw.get("x").getAsInt();
                        int y = jw.get("y").getAsInt();
                        int z = jw.get("z").getAsInt();
                        ResourceLocation dim = ResourceLocation.m_135820_(jw.get("dimension").getAsString());
                        r.waypoints.add(new Waypoint(new BlockPos(x, y, z), dim));
                    }
                }
                if (o.has("next_at")) r.nextAt = o.get("next_at").getAsLong();
                if (o.has("index")) r.index = o.get("index").getAsInt();
                if (o.has("just_moved_at")) r.justMovedAt = o.get("just_moved_at").getAsLong();
                return r;
            }
        }

        /**
         * An immutable position together with its dimension, used as a stop in a rotation.
         */
        public static class Waypoint {
            public final BlockPos pos;
            public final ResourceLocation dimension;
            public Waypoint(BlockPos pos, ResourceLocation dimension) {
                this.pos = pos; this.dimension = dimension;
            }
        }

        /**
         * Reads a grade in three stages: a spawn array under "mobs", "mobSpawns" or "spawn" (first
         * found wins), then a legacy single-mob layout only when no spawn survived, then the two
         * rewards.
         */
        public static GradeConfig fromJson(JsonObject json) {
            GradeConfig config = new GradeConfig();

            // Prefer "mobs" array, but fall back to older variants (mobSpawns / spawn)
            JsonArray mobsArr = null;
            // Only an array counts; a "mobs" key holding something else moves on to the next name.
            if (json.has("mobs") && json.get("mobs").isJsonArray()) {
                mobsArr = json.getAsJsonArray("mobs");
            } else if (json.has("mobSpawns") && json.get("mobSpawns").isJsonArray()) {
                mobsArr = json.getAsJsonArray("mobSpawns");
            } else if (json.has("spawn") && json.get("spawn").isJsonArray()) {
                mobsArr = json.getAsJsonArray("spawn");
            }

            if (mobsArr != null) {
                for (JsonElement el : mobsArr) {
                    // Elements that are not objects are skipped instead of failing the whole
                    // grade.
                    if (!el.isJsonObject()) continue;
                    JsonObject obj = el.getAsJsonObject();

                    // "mob_id" wins over the old "mob"; when neither is present the entry is built
                    // but never added.
                    ResourceLocation mobId = null;
                    if (obj.has("mob_id")) {
                        mobId = ResourceLocation.m_135820_(obj.get("mob_id").getAsString());
                    } else if (obj.has("mob")) { // old key name
                        mobId = ResourceLocation.m_135820_(obj.get("mob").getAsString());
                    }

                    // count may come under different names
                    int count = 1;
                    // Names are tried in order and the first present wins; with none the count is
                    // 1.
                    if (obj.has("count")) {
                        count = obj.get("count").getAsInt();
                    } else if (obj.has("mobCount")) {
                        count = obj.get("mobCount").getAsInt();
                    } else if (obj.has("amount")) {
                        count = obj.get("amount").getAsInt();
                    }

                    // buffs may be a JsonArray or a space-separated string
                    String[] buffs = new String[0];
                    // An array is taken element by element, so ["a","b"] gives the same result as
                    // the string "a b".
                    if (obj.has("buffs")) {
                        if (obj.get("buffs").isJsonArray()) {
                            JsonArray arr = obj.getAsJsonArray("buffs");
                            buffs = new String[arr.size()];
                            for (int i = 0; i < arr.size(); i++) buffs[i] = arr.get(i).getAsString();
                        } else {
                            // An empty or blank string means no buffs (split on "" would give [""]).
                            String text = obj.get("buffs").getAsString().trim();
                            if (!text.isEmpty()) buffs = text.split("\\s+");
                        }
                    }

                    // Built before the attributes are read, since they are appended to this
                    // object's list.
                    MobSpawnData data = new MobSpawnData(mobId, count, buffs);

                    // Load attributes if present
                    if (obj.has("attributes") && obj.get("attributes").isJsonArray()) {
                        JsonArray attrArray = obj.getAsJsonArray("attributes");
                        for (JsonElement attrEl : attrArray) {
                            if (!attrEl.isJsonObject()) continue;
                            JsonObject attrObj = attrEl.getAsJsonObject();
                            if (attrObj.has("attribute") && attrObj.has("value")) {
                                String attribute = attrObj.get("attribute").getAsString();
                                double value = attrObj.get("value").getAsDouble();
                                data.attributes.add(new MobSpawnData.AttributeModifierData(attribute, value));
                            }
                        }
                    }

                    // Entries without a mob id are dropped here, which can leave the list empty
                    // and trigger the legacy fallback below.
                    if (mobId != null) {
                        config.mobSpawns.add(data);
                    }
                }
            }

            // --- FALLBACK: older single-mob style (fields directly on grade object) ---
            if (config.mobSpawns.isEmpty()) {
                // Legacy layout: mob, count and buffs sit directly on the grade object, giving one
                // spawn entry; without a mob id nothing is added.
                ResourceLocation legacyMobId = null;
                if (json.has("mob_id")) {
                    legacyMobId = ResourceLocation.m_135820_(json.get("mob_id").getAsString());
                } else if (json.has("mob")) {
                    legacyMobId = ResourceLocation.m_135820_(json.get("mob").getAsString());
                }

                if (legacyMobId != null) {
                    // "mob_count" wins over "count"; with neither, the count is 1.
                    int count = json.has("mob_count") ? json.get("mob_count").getAsInt() :
                                json.has("count") ? json.get("count").getAsInt() : 1;

                    String[] buffs = new String[0];
                    if (json.has("mob_buffs")) {
                        if (json.get("mob_buffs").isJsonArray()) {
                            JsonArray arr = json.getAsJsonArray("mob_buffs");
                            buffs = new String[arr.size()];
                            for (int i = 0; i < arr.size(); i++) buffs[i] = arr.get(i).getAsString();
                        } else {
                            // A space-separated string is split on whitespace runs, so "a  b"
                            // gives ["a","b"].
                            buffs = json.get("mob_buffs").getAsString().trim().split("\\s+");
                        }
                    } else if (json.has("buffs")) {
                        if (json.get("buffs").isJsonArray()) {
                            JsonArray arr = json.getAsJsonArray("buffs");
                            buffs = new String[arr.size()];
                            for (int i = 0; i < arr.size(); i++) buffs[i] = arr.get(i).getAsString();
                        } else {
                            buffs = json.get("buffs").getAsString().trim().split("\\s+");
                        }
                    }

                    config.mobSpawns.add(new MobSpawnData(legacyMobId, count, buffs));
                }
            }

            // rewards
            if (json.has("reward")) {
                // A reward the codec cannot parse is skipped, leaving ItemStack.f_41583_ in place.
                ItemStack.f_41582_.parse(JsonOps.INSTANCE, json.get("reward"))
                        .result().ifPresent(item -> config.reward = item);
            }
            if (json.has("repeat_reward")) {
                ItemStack.f_41582_.parse(JsonOps.INSTANCE, json.get("repeat_reward"))
                        .result().ifPresent(item -> config.repeatReward = item);
            }

            return config;
        }

    }
    // Returns grade -> reward item name; grades without a reward are left out
    public Map<String, String> getRewardsPerGrade() {
        // Grades whose reward passes the m_41619_ check are left out; each value is the toString
        // of the reward's m_41720_ result.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, GradeConfig> entry : gradeConfigs.entrySet()) {
            if (!entry.getValue().reward.m_41619_()) {
                result.put(entry.getKey(), entry.getValue().reward.m_41720_().toString());
            }
        }
        return result;
    }

    public ItemStack getRepeatRewardForGrade(String gradeTag) {
        GradeConfig cfg = this.getGradeConfig(gradeTag);
        // Gives the grade's own repeat reward, or ItemStack.f_41583_ when the grade is unknown or
        // its repeat reward passes the m_41619_ check.
        return (cfg != null && !cfg.repeatReward.m_41619_()) ? cfg.repeatReward : ItemStack.f_41583_;
    }

    /** Use when paying out if you want the zone’s fallback if grade is EMPTY. */
    public ItemStack getRepeatRewardForGradeSafe(String gradeTag) {
        // Falls back to the zone-wide repeat reward, which may itself be ItemStack.f_41583_.
        ItemStack per = getRepeatRewardForGrade(gradeTag);
        return per.m_41619_() ? getRepeatReward() : per;
    }


}
