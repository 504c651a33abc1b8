/*
 * Keeps one teleport pad's settings and its list of outgoing destination ids, with
 * TelepadSavedData as the shared store of pad positions and links that the local list is reloaded
 * from and written back to. Player input arrives through handleAction, which either steps the
 * selected destination or runs tryUse: the access checks in getDenialReason, destination lookup,
 * an optional item fee, the teleport, then cooldown stamps. A client mirror (paired id, dimension,
 * position) is rebuilt by refreshClientPair every 40 game ticks and after each link or selection
 * change, and travels to clients inside the update tag. Saving and loading use the same NBT keys,
 * and a load on the server pushes the loaded links back into SavedData.
 */
package com.brarilin.missions.pad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TelepadBlockEntity extends BlockEntity {

    /**
     * Empty means the pad has no id; most server paths return early on empty, and onLoad may
     * recover an id from SavedData by position.
     */
    private String id = ""; // authoritative & editable

    // Config
    private String factionGate = "any";              // any | sorcerer | curse | curseuser
    private boolean allowNeutral = true;
    /**
     * A player passes if they carry any one of these tags; an empty list admits everyone. It is
     * saved as one space-joined string and split on whitespace when loaded.
     */
    private List<String> gradeWhitelist = new ArrayList<>();

    /**
     * All three cooldowns are whole seconds, compared in getDenialReason against wall-clock
     * milliseconds; 0 disables each one.
     */
    private int cooldownSeconds = 0;                 // per-player
    private int globalCooldownSeconds = 0;           // pad-wide
    private int combatLockSeconds = 0;               // block if in combat

    /**
     * setFeeItem raises the count to at least 1; tryUse charges only when this is non-null and the
     * count is positive.
     */
    private ResourceLocation feeItem = null;         // null = free
    private int feeCount = 0;

    private boolean labelEnabled = true;
    /**
     * Setter clamps to 0.2..3.0; 1.25 is also used when a loaded tag lacks the key.
     */
    private float labelY = 1.25f;

    // Runtime
    private final Map<UUID, Long> lastUseByPlayer = new HashMap<>();
    /**
     * Wall-clock millis of the last successful teleport by anyone; 0 means never and skips the
     * global check. Unlike the per-player map above, this value is saved to NBT.
     */
    private long lastGlobalUseMs = 0L;

    // Links
    private final List<String> links = new ArrayList<>();
    /**
     * Index into links; reloading links from SavedData can shrink the list without adjusting this,
     * so readers such as tryUse and refreshClientPair clamp it again before use.
     */
    private int selected = 0;

    // Legacy migration only
    private String localPairId = "";

    // Client sync
    private String clientPairedTo = "";
    /**
     * Null, with an empty clientPairedTo, whenever the selected destination can't be resolved.
     */
    private ResourceLocation clientPairDim = null;
    private BlockPos clientPairPos = null;

    public TelepadBlockEntity(BlockPos pos, BlockState state) {
        super(TelepadRegistry.TELEPAD_BE.get(), pos, state);
    }

    // ===== ID / links =====
    public void setId(String id) {
        // Null is stored as empty so later isEmpty checks need no null guard.
        this.id = (id == null ? "" : id);
        // refreshClientPair reloads links under the new id before the mirror is rebuilt.
        m_6596_(); sync(); refreshClientPair();
        syncLabelNow();

    }
    public String getId() { return id; }
    public String getIdOr(String fallback) { return id != null && !id.isEmpty() ? id : fallback; }

    /**
     * Adds the link in SavedData, not in the local list, then reloads the local copy from it; does
     * nothing off the server, without an own id, or with a blank target.
     */
    public void setPairId(String otherId) {
        if (!(this.f_58857_ instanceof ServerLevel sl)) return;
        if (id == null || id.isEmpty()) return;
        if (otherId == null || otherId.isEmpty()) return;
        var d = TelepadSavedData.get(sl);
        d.addLink(id, otherId);
        d.m_77762_();
        reloadLinksFromSavedData(sl);
        // Clamped because the reloaded list may be shorter than before.
        if (!links.isEmpty()) selected = Math.max(0, Math.min(selected, links.size() - 1));
        m_6596_(); refreshClientPair();
        syncLabelNow();

    }
    /**
     * Replaces every SavedData link of this pad with outs, removing the old ones first while
     * iterating a snapshot of them; the local list is left for refreshClientPair to reload.
     */
    private void setLinksServer(List<String> outs) {
        if (!(this.f_58857_ instanceof ServerLevel sl)) return;
        var d = TelepadSavedData.get(sl);
        var current = new ArrayList<>(d.getLinks(id));
        for (String o : current) d.removeLink(id, o);
        for (String o : outs) d.addLink(id, o);
        d.m_77762_();
    }
    private void reloadLinksFromSavedData(ServerLevel sl) {
        links.clear();
        // Clearing first means a pad without an id ends up with no destinations.
        if (id == null || id.isEmpty()) return;
        var set = TelepadSavedData.get(sl).getLinks(id);
        if (!set.isEmpty()) links.addAll(set);
    }

    // ===== Destinations =====
    /** Copy of destinations (authoritative on server). Clients may render a snapshot. */
    public List<String> getLinksCopy() { return new ArrayList<>(links); }
    public int getSelected() { return selected; }
    /**
     * Out-of-range indexes are clamped, e.g. with 3 links idx 7 selects 2 and idx -1 selects 0.
     */
    public void selectByIndex(int idx) {
        if (links.isEmpty()) selected = 0;
        else selected = Math.max(0, Math.min(idx, links.size() - 1));
        m_6596_(); refreshClientPair();
        syncLabelNow();

    }
    public void selectById(String id) {
        // Unknown ids are ignored; with duplicates the first occurrence wins.
        int idx = links.indexOf(id);
        if (idx >= 0) selectByIndex(idx);
    }

    // ===== Client mirror =====
    public String getClientPairedTo() { return clientPairedTo; }
    public ResourceLocation getClientPairDim() { return clientPairDim; }
    public BlockPos getClientPairPos() { return clientPairPos; }

    /**
     * On a non-server level nothing happens. On the server the mirror is cleared, links are
     * reloaded, and the mirror is filled only when SavedData still knows the selected id; every
     * server path ends in sync.
     */
    public void refreshClientPair() {
        if (!(this.f_58857_ instanceof ServerLevel sl)) { /* server only */ }
        else {
            clientPairedTo = ""; clientPairDim = null; clientPairPos = null;
            if (id == null || id.isEmpty()) { sync(); return; }
            // The link copy is reloaded here, so link changes made in SavedData (link, unlink,
            // pair, ...) reach a loaded pad at once instead of only after its chunk reloads.
            reloadLinksFromSavedData(sl);

            // Clamped pick, e.g. selected 4 with 2 links now reads index 1.
            String current = links.isEmpty() ? null : links.get(Math.max(0, Math.min(selected, links.size()-1)));
            if (current != null) {
                TelepadSavedData.PadRef ref = TelepadSavedData.get(sl).get(current);
                // An unknown target only leaves the mirror empty; tryUse is the one place that
                // drops such a link.
                if (ref != null) {
                    clientPairedTo = current;
                    clientPairDim = ref.dim.m_135782_();
                    clientPairPos = ref.pos;
                }
            }
            sync();
        }
    }

    // ===== Config setters =====
    public void setFactionGate(String f){ factionGate = (f==null?"any":f.toLowerCase()); m_6596_(); sync(); }
    public String getFactionGate(){ return factionGate==null?"any":factionGate; }

    public void setAllowNeutral(boolean allow){ allowNeutral = allow; m_6596_(); sync(); }
    public boolean isAllowNeutral(){ return allowNeutral; }

    public void setGradeWhitelist(List<String> list){ gradeWhitelist = new ArrayList<>(list); m_6596_(); sync(); }
    public List<String> getGradeWhitelist(){ return new ArrayList<>(gradeWhitelist); }

    /**
     * Negative values become 0, which turns the check off.
     */
    public void setCooldownSeconds(int s){ cooldownSeconds = Math.max(0,s); m_6596_(); sync(); }
    public int getCooldownSeconds(){ return cooldownSeconds; }

    public void setGlobalCooldownSeconds(int s){ globalCooldownSeconds = Math.max(0,s); m_6596_(); sync(); }
    public int getGlobalCooldownSeconds(){ return globalCooldownSeconds; }

    public void setCombatLockSeconds(int s){ combatLockSeconds = Math.max(0,s); m_6596_(); sync(); }
    public int getCombatLockSeconds(){ return combatLockSeconds; }

    public void setFeeItem(ResourceLocation itemId, int count){ feeItem = itemId; feeCount = Math.max(1,count); m_6596_(); sync(); }
    public void clearFee(){ feeItem = null; feeCount = 0; m_6596_(); sync(); }
    public ResourceLocation getFeeItemId(){ return feeItem; }
    public int getFeeCount(){ return feeCount; }

    public void setLabelEnabled(boolean b){ labelEnabled = b; m_6596_(); sync(); }
    public boolean isLabelEnabled(){ return labelEnabled; }

    public void setLabelY(float y){ labelY = Math.max(0.2f, Math.min(3.0f, y)); m_6596_(); sync(); }
    public float getLabelY(){ return labelY; }

    // ===== Tick =====
    public static void serverTick(Level level, BlockPos pos, BlockState state, TelepadBlockEntity be) {
        // Client levels skip the refresh.
        if (level.f_46443_) return;
        // Every 40 ticks of level game time, so link changes made in SavedData by other pads reach
        // this pad's mirror.
        if (level.m_46467_() % 40 == 0) be.refreshClientPair();
    }

    // ===== Interactions =====
    /** Action 1 cycles the destination; any other action teleports. */
    public void handleAction(ServerPlayer sp, byte action) {
        if (action == 1) cycleNext(sp); else tryUse(sp);
    }

    /**
     * Wraps around, e.g. with 3 links selected 2 becomes 0, and the toast shows 1-based "(1/3)".
     */
    private void cycleNext(ServerPlayer sp) {
        if (links.isEmpty()) { toast(sp, "No destinations linked."); return; }
        selected = (selected + 1) % links.size();
        m_6596_(); refreshClientPair();
        syncLabelNow();

        String cur = links.get(selected);
        toast(sp, "Destination: " + cur + " (" + (selected + 1) + "/" + links.size() + ")");
    }

    /** Tries to teleport to the currently selected destination. */
    public void tryUse(ServerPlayer sp) {
        // Checks run before any cost: the fee is taken only after the destination and its
        // dimension both resolve, and cooldowns are stamped only after the teleport call.
        if (!(this.f_58857_ instanceof ServerLevel sl)) return;
        if (id == null || id.isEmpty()) { toast(sp, "Pad has no ID."); return; }
        if (links.isEmpty()) { toast(sp, "Pad has no destination."); return; }

        // Access checks
        String deny = getDenialReason(sp);
        if (deny != null) { toast(sp, deny); return; }

        // Resolve destination
        String destId = links.get(Math.max(0, Math.min(selected, links.size()-1)));
        var data = TelepadSavedData.get(sl);
        var dst = data.get(destId);
        // A stale id is removed from both SavedData and the local list, and nothing is charged.
        if (dst == null) { removeMissingLink(destId, data); toast(sp, "Destination missing. Link removed."); return; }

        var targetLevel = sl.m_7654_().m_129880_(dst.dim);
        // A null level aborts here, still before the fee.
        if (targetLevel == null) { toast(sp, "Destination dimension missing."); return; }

        // Fee (non-creative only)
        if (!sp.m_7500_() && feeItem != null && feeCount > 0) {
            boolean paid = takeFromInventory(sp, feeItem, feeCount);
            // Underscores in the item id's path are shown as spaces in the message.
            if (!paid) { toast(sp, "Need " + feeCount + "× " + feeItem.m_135815_().replace('_',' ') + "."); return; }
        }

        // Teleport
        TelepadBlock.teleport(sp, targetLevel, dst.pos, sp.m_146908_(), sp.m_146909_());

        // Cooldowns
        long now = System.currentTimeMillis();
        // The per-player map is not saved, so per-player cooldowns start over after a reload while
        // the global one persists.
        lastUseByPlayer.put(sp.m_20148_(), now);
        lastGlobalUseMs = now;

        m_6596_(); sync();
    }

    private void removeMissingLink(String destId, TelepadSavedData data) {
        data.removeLink(this.id, destId);
        data.m_77762_();
        links.remove(destId);
        // E.g. selected 2 of 3 and the last link removed: size is 2, so selected becomes 1.
        if (selected >= links.size()) selected = Math.max(0, links.size()-1);
        m_6596_(); refreshClientPair();
        syncLabelNow();

    }

    /**
     * Checks run in order combat, global cooldown, player cooldown, faction, grades; the first
     * failure's message is returned, and null means the player may use the pad.
     */
    private String getDenialReason(ServerPlayer sp) {
        long now = System.currentTimeMillis();

        // Combat lock
        if (combatLockSeconds > 0) {
            // Last-hit time read from the player's persistent data; 0 or a missing key counts as
            // never hit.
            long last = sp.getPersistentData().m_128454_(TelepadCombatTracker.TAG_LAST_HIT_MS);
            if (last > 0 && (now - last) < combatLockSeconds * 1000L) {
                // Integer division truncates, e.g. a 10s lock hit 3.4s ago leaves 6600 ms and
                // reports 6s.
                long remain = (combatLockSeconds * 1000L - (now - last)) / 1000L;
                return "Cannot use while in combat (" + remain + "s).";
            }
        }
        // Global cooldown
        if (globalCooldownSeconds > 0 && lastGlobalUseMs > 0) {
            // E.g. a 30s cooldown used 12.5s ago leaves 17500 ms, shown as 17s.
            long remainMs = (globalCooldownSeconds * 1000L) - (now - lastGlobalUseMs);
            if (remainMs > 0) return "Pad cooling down (" + (remainMs/1000L) + "s).";
        }
        // Player cooldown
        if (cooldownSeconds > 0) {
            Long last = lastUseByPlayer.get(sp.m_20148_());
            if (last != null) {
                long remainMs = (cooldownSeconds * 1000L) - (now - last);
                if (remainMs > 0) return "You must wait " + (remainMs / 1000L) + "s.";
            }
        }

        // Faction
        String gate = getFactionGate();
        // Each gate value matches a player tag named faction_ plus that value.
        if (!"any".equals(gate)) {
            boolean ok;
            boolean hasSor = sp.m_19880_().contains("faction_sorcerer");
            boolean hasCur = sp.m_19880_().contains("faction_curse");
            boolean hasUsr = sp.m_19880_().contains("faction_curseuser");
            ok = switch (gate) {
                case "sorcerer"    -> hasSor; // neutral rejected
                case "curse"       -> hasCur;
                case "curseuser"   -> hasUsr;
                // Any other gate string, including the empty one a load without the key produces,
                // admits everyone.
                default            -> true;
            };
            if (!ok) return "Faction cannot use this pad.";
        }

        // Grades
        if (!gradeWhitelist.isEmpty()) {
            boolean matched = false;
            Set<String> tags = sp.m_19880_();
            // One matching tag is enough.
            for (String need : gradeWhitelist) if (tags.contains(need)) { matched = true; break; }
            if (!matched) return "Your grade cannot use this pad.";
        }

        return null;
    }

    /**
     * Removes count matching items from main, armor and offhand slots in that order. If fewer are
     * found, what was taken is given back as the stacks it was taken as, names and enchantments
     * kept. Returns true only if the full count was taken.
     */
    private static boolean takeFromInventory(ServerPlayer sp, ResourceLocation id, int count) {
        int need = count;
        List<ItemStack> taken = new ArrayList<>();
        for (var inv : List.of(sp.m_150109_().f_35974_, sp.m_150109_().f_35976_, sp.m_150109_().f_35975_)) {
            for (int i = 0; i < inv.size(); i++) {
                ItemStack stack = inv.get(i);
                if (stack.m_41619_()) continue;
                // Matching is by registry id only, so renamed or enchanted stacks still count
                // toward the fee.
                ResourceLocation key = stack.m_41720_().m_204114_().m_205785_().m_135782_();
                if (key.equals(id)) {
                    int take = Math.min(stack.m_41613_(), need);
                    // The split-off amount leaves the slot and is kept so it can be handed back on
                    // failure.
                    taken.add(stack.m_41620_(take));
                    need -= take;
                    // Success returns at once, keeping the removed items.
                    if (need <= 0) { sp.f_36095_.m_38946_(); return true; }
                }
            }
        }
        // Not enough: give back whatever was already taken
        if (count != need) {
            for (ItemStack back : taken) sp.m_150109_().m_150079_(back);
            sp.f_36095_.m_38946_();
        }
        return false;
    }

    private static void toast(ServerPlayer sp, String msg) {
        sp.m_5661_(Component.m_237113_(msg), true);
    }

    // ===== Client sync helpers =====
    private void sync() {
        // Guarded against a missing level and client levels; the same notification the label sync
        // sends, with flag 3.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public void syncLabelNow() {
        if (this.f_58857_ instanceof ServerLevel sl) {
            sl.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }


    /**
     * The full save data plus the client pair snapshot; the coordinates are written only when a
     * position is known, and handleUpdateTag keys on pairX.
     */
    public CompoundTag m_5995_() {
        CompoundTag nbt = new CompoundTag();
        m_183515_(nbt);
        // add client pair snapshot
        nbt.m_128359_("clientPaired", clientPairedTo == null ? "" : clientPairedTo);
        if (clientPairDim != null) nbt.m_128359_("clientPairDim", clientPairDim.toString());
        if (clientPairPos != null) { nbt.m_128405_("pairX", clientPairPos.m_123341_()); nbt.m_128405_("pairY", clientPairPos.m_123342_()); nbt.m_128405_("pairZ", clientPairPos.m_123343_()); }
        return nbt;
    }

    public void handleUpdateTag(CompoundTag tag) {
        // Loads the saved fields first, then the mirror; on a client the SavedData part of load is
        // skipped because the level is not a ServerLevel.
        this.m_142466_(tag);
        clientPairedTo = tag.m_128461_("clientPaired");
        clientPairDim = tag.m_128441_("clientPairDim") ? ResourceLocation.m_135820_(tag.m_128461_("clientPairDim")) : null;
        clientPairPos = tag.m_128441_("pairX") ? new BlockPos(tag.m_128451_("pairX"), tag.m_128451_("pairY"), tag.m_128451_("pairZ")) : null;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) { handleUpdateTag(pkt.m_131708_()); }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!(this.f_58857_ instanceof ServerLevel sl)) return;
        var d = TelepadSavedData.get(sl);

        // Claim existing SavedData id by location if we don't have one
        if (id == null || id.isEmpty()) {
            // A pad without an id claims whatever id SavedData has on record for this dimension
            // and position.
            String recovered = d.findIdAt(sl.m_46472_(), this.f_58858_);
            if (recovered != null && !recovered.isEmpty()) {
                id = recovered;
                m_6596_();
            }
        }

        if (id != null && !id.isEmpty()) {
            // Records this id at this dimension and position.
            d.set(id, sl.m_46472_(), this.f_58858_);

            // Legacy migrate pair_local
            if (localPairId != null && !localPairId.isEmpty()) {
                d.addLink(this.id, localPairId);
                d.m_77762_();
                // Cleared so the next save writes an empty pair_local and the migration runs only
                // once.
                localPairId = "";
            }

            reloadLinksFromSavedData(sl);
            d.m_77762_();
            refreshClientPair();
            syncLabelNow();
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("padId", id == null ? "" : id);
        tag.m_128359_("pair_local", localPairId == null ? "" : localPairId);
        tag.m_128359_("faction", factionGate == null ? "any" : factionGate);
        tag.m_128379_("allowNeutral", allowNeutral);
        tag.m_128405_("cooldown", cooldownSeconds);
        tag.m_128405_("globalCooldown", globalCooldownSeconds);
        tag.m_128405_("combat", combatLockSeconds);
        tag.m_128379_("labelEnabled", labelEnabled);
        tag.m_128350_("labelY", labelY);

        // Written only when non-empty; a missing key loads as an empty whitelist.
        if (!gradeWhitelist.isEmpty()) tag.m_128359_("grades", String.join(" ", gradeWhitelist));

        // The fee keys are written only when a fee is set; load uses the presence of fee_item to
        // decide the pad is free.
        if (feeItem != null) { tag.m_128359_("fee_item", feeItem.toString()); tag.m_128405_("fee_count", feeCount); }

        tag.m_128356_("lastGlobalUseMs", lastGlobalUseMs);

        ListTag list = new ListTag();
        for (String s : links) list.add(StringTag.m_129297_(s));
        tag.m_128365_("links", list);
        // Saved already clamped, e.g. sel 5 with 2 links is written as 1, and 0 with no links.
        tag.m_128405_("sel", Math.max(0, Math.min(selected, Math.max(0, links.size()-1))));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        // Prefer explicit padId; fall back to legacy "id" ONLY if it doesn't match registry key
        String storedPadId = tag.m_128461_("padId");
        if (storedPadId.isEmpty()) {
            // The base class stores the block entity type key under "id", so an "id" equal to that
            // key is not a pad id.
            ResourceLocation typeKey = BuiltInRegistries.f_257049_.m_7981_(m_58903_());
            String legacy = tag.m_128461_("id");
            if (!legacy.isEmpty() && (typeKey == null || !legacy.equals(typeKey.toString()))) {
                storedPadId = legacy;
            }
        }
        id = storedPadId == null ? "" : storedPadId;

        localPairId = tag.m_128461_("pair_local");

        factionGate = tag.m_128461_("faction");
        // A missing key reads as false, not the field's default of true.
        allowNeutral = tag.m_128441_("allowNeutral") && tag.m_128471_("allowNeutral");

        cooldownSeconds = tag.m_128451_("cooldown");
        globalCooldownSeconds = tag.m_128451_("globalCooldown");
        combatLockSeconds = tag.m_128451_("combat");

        // A missing key reads as true.
        labelEnabled = !tag.m_128441_("labelEnabled") || tag.m_128471_("labelEnabled");
        labelY = tag.m_128441_("labelY") ? tag.m_128457_("labelY") : 1.25f;

        gradeWhitelist.clear();
        String gs = tag.m_128461_("grades");
        if (!gs.isEmpty()) for (String s : gs.split("\\s+")) gradeWhitelist.add(s);

        if (tag.m_128441_("fee_item")) {
            feeItem = ResourceLocation.m_135820_(tag.m_128461_("fee_item"));
            feeCount = tag.m_128451_("fee_count");
        } else { feeItem = null; feeCount = 0; }

        lastGlobalUseMs = tag.m_128454_("lastGlobalUseMs");

        links.clear();
        // 9 = list tag, 8 = string tag
        if (tag.m_128425_("links", 9)) {
            ListTag list = tag.m_128437_("links", 8);
            for (int i = 0; i < list.size(); i++) links.add(list.m_128778_(i));
        } else if (localPairId != null && !localPairId.isEmpty()) {
            links.add(localPairId);
        }
        selected = Math.max(0, Math.min(tag.m_128451_("sel"), Math.max(0, links.size()-1)));

        // On the server the NBT links overwrite this pad's SavedData links, so at load the block's
        // own data wins over SavedData.
        if (this.f_58857_ instanceof ServerLevel sl && id != null && !id.isEmpty()) {
            var data = TelepadSavedData.get(sl);
            data.set(this.id, sl.m_46472_(), this.f_58858_);
            // keep SavedData in sync
            var current = new ArrayList<>(data.getLinks(this.id));
            for (String o : current) data.removeLink(this.id, o);
            for (String o : links) data.addLink(this.id, o);
            data.m_77762_();
        }
    }

    /** Builds the human-readable description lines for this pad. */
    public List<Component> describe() {
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237113_("ID: " + getIdOr("(none)")));

        if (links.isEmpty()) {
            out.add(Component.m_237113_("Destinations: (none)"));
        } else {
            StringBuilder sb = new StringBuilder("Destinations: ");
            for (int i = 0; i < links.size(); i++) {
                if (i > 0) sb.append(", ");
                if (i == selected) sb.append("[").append(links.get(i)).append("]");
                else sb.append(links.get(i));
            }
            out.add(Component.m_237113_(sb.toString()));
        }

        out.add(Component.m_237113_("Faction: " + getFactionGate() + (allowNeutral ? " (allow neutral)" : "")));
        out.add(Component.m_237113_("Grades: " + (gradeWhitelist.isEmpty() ? "(any)" : String.join(", ", gradeWhitelist))));
        out.add(Component.m_237113_("Cooldown (player/global): " + cooldownSeconds + "s / " + globalCooldownSeconds + "s"));
        out.add(Component.m_237113_("Combat lock: " + combatLockSeconds + "s"));

        if (feeItem != null && feeCount > 0) out.add(Component.m_237113_("Fee: " + feeCount + " × " + feeItem));
        else out.add(Component.m_237113_("Fee: (none)"));

        out.add(Component.m_237113_("Label: " + (labelEnabled ? "on" : "off") + " • y=" + labelY));
        return out;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Returns the same data packet as getUpdatePacket.
        return getUpdatePacket();
    }
}
