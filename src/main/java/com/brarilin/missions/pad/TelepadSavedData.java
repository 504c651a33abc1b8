/*
 * Keeps each telepad id's dimension and position along with a link graph between ids, where each
 * id's first link is its primary pair. addLink, removeLink, remove and unpair update both
 * directions of a link. Mutators call m_77762_ after they change state. m_7176_ and load convert
 * the maps to NBT and back, and load also merges an older single-pair "pairs" tag.
 */
package com.brarilin.missions.pad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class TelepadSavedData extends SavedData {
    public static final String NAME = "jjk_telepads";

    public static class PadRef {
        public final ResourceKey<Level> dim;
        public final BlockPos pos;
        public PadRef(ResourceKey<Level> dim, BlockPos pos) { this.dim = dim; this.pos = pos; }
    }

    private final Map<String, PadRef> pads = new HashMap<>();
    /**
     * Each set keeps insertion order, and its first element is the pad's primary link.
     */
    private final Map<String, LinkedHashSet<String>> links = new HashMap<>();

    public static TelepadSavedData get(Level level) {
        // Only a ServerLevel is accepted. The instance comes from m_164861_, which is given load,
        // the constructor and NAME.
        if (!(level instanceof ServerLevel sl)) throw new IllegalStateException("Server only");
        return sl.m_7654_().m_129783_().m_8895_()
                .m_164861_(TelepadSavedData::load, TelepadSavedData::new, NAME);
    }

    /**
     * Setting an existing id again replaces its position but keeps its links.
     */
    public void set(String id, ResourceKey<Level> dim, BlockPos pos) { pads.put(id, new PadRef(dim, pos)); m_77762_(); }

    public PadRef get(String id) { return pads.get(id); }

    /**
     * Drops the pad, its own link set and every mention of it in other pads' sets.
     */
    public void remove(String id) {
        pads.remove(id);
        links.remove(id);
        for (LinkedHashSet<String> s : links.values()) s.remove(id);
        m_77762_();
    }

    private LinkedHashSet<String> ensureSet(String id) {
        return links.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    /**
     * Rejects self-links and ids with no registered pad. Returns true if either direction was new,
     * so repeating an existing link returns false and skips m_77762_.
     */
    public boolean addLink(String a, String b) {
        if (Objects.equals(a, b)) return false;
        if (!pads.containsKey(a) || !pads.containsKey(b)) return false;
        boolean changed = false;
        changed |= ensureSet(a).add(b);
        changed |= ensureSet(b).add(a);
        if (changed) m_77762_();
        return changed;
    }

    /**
     * Missing sets are tolerated. Sets emptied here stay in the map, and getPrimary treats an
     * empty set as having no link.
     */
    public void removeLink(String a, String b) {
        var sa = links.get(a);
        var sb = links.get(b);
        if (sa != null) sa.remove(b);
        if (sb != null) sb.remove(a);
        m_77762_();
    }

    public String getPrimary(String id) {
        var s = links.get(id);
        if (s == null || s.isEmpty()) return null;
        return s.iterator().next();
    }

    public String rotatePrimary(String id) {
        var s = links.get(id);
        if (s == null || s.isEmpty()) return null;
        // Move the current primary link to the end so the next one becomes primary
        var it = s.iterator();
        String first = it.next();
        it.remove();
        s.add(first);
        m_77762_();
        // For example, links B, C, D become C, D, B and C is returned. With a single link, the
        // same id comes back.
        return s.iterator().next();
    }

    public List<String> getLinks(String id) {
        var s = links.get(id);
        // Returns a copy of the set. An id with no set gives an empty immutable list.
        return (s == null) ? List.of() : new ArrayList<>(s);
    }

    /**
     * Replaces the link sets of a and b with just each other, dropping all of their earlier links.
     */
    public boolean setPair(String a, String b) {

        if (!pads.containsKey(a) || !pads.containsKey(b)) return false;
        var sa = ensureSet(a);
        var sb = ensureSet(b);
        sa.clear(); sb.clear();
        sa.add(b); sb.add(a);
        m_77762_();
        return true;
    }

    public void unpair(String id) {
        var s = links.remove(id);
        if (s != null) {
            for (String other : s) {
                var so = links.get(other);
                if (so != null) so.remove(id);
            }
        }
        m_77762_();
    }

    public String getPair(String id) { return getPrimary(id); }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag p = new CompoundTag();
        for (var e : pads.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128359_("dim", e.getValue().dim.m_135782_().toString());
            one.m_128405_("x", e.getValue().pos.m_123341_());
            one.m_128405_("y", e.getValue().pos.m_123342_());
            one.m_128405_("z", e.getValue().pos.m_123343_());
            p.m_128365_(e.getKey(), one);
        }
        tag.m_128365_("pads", p);

        CompoundTag lk = new CompoundTag();
        for (var e : links.entrySet()) {
            ListTag arr = new ListTag();
            for (String s : e.getValue()) arr.add(StringTag.m_129297_(s));
            lk.m_128365_(e.getKey(), arr);
        }
        tag.m_128365_("links", lk);
        return tag;
    }

    public static TelepadSavedData load(CompoundTag tag) {
        TelepadSavedData d = new TelepadSavedData();
        CompoundTag p = tag.m_128469_("pads");
        for (String id : p.m_128431_()) {
            CompoundTag one = p.m_128469_(id);
            ResourceLocation rl = ResourceLocation.m_135820_(one.m_128461_("dim"));
            // Entries whose dimension string yields null from m_135820_ are skipped instead of
            // stopping the load.
            if (rl == null) continue;
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, rl);
            BlockPos pos = new BlockPos(one.m_128451_("x"), one.m_128451_("y"), one.m_128451_("z"));
            d.pads.put(id, new PadRef(key, pos));
        }
        CompoundTag lk = tag.m_128469_("links");
        for (String id : lk.m_128431_()) {
            // 8 is the NBT string tag type, so only string elements are read.
            ListTag arr = lk.m_128437_(id, 8);
            LinkedHashSet<String> set = d.ensureSet(id);
            for (int i = 0; i < arr.size(); i++) set.add(arr.m_128778_(i));
        }
        // Older saves stored a single pair per pad
        CompoundTag old = tag.m_128469_("pairs");
        if (!old.m_128456_()) {
            for (String a : old.m_128431_()) {
                String b = old.m_128461_(a);
                // Pads are loaded first because addLink ignores ids that have no pad. Legacy pairs
                // merge into the links already read, and the sets drop duplicates.
                if (a != null && b != null) d.addLink(a, b);
            }
        }
        return d;
    }

    /**
     * Scans every pad linearly and returns the first id found at that dimension and position, or
     * null; HashMap order decides between duplicates.
     */
    public String findIdAt(ResourceKey<Level> dim, BlockPos pos) {
        for (var e : pads.entrySet()) {
            PadRef r = e.getValue();
            if (r.dim.equals(dim) && r.pos.equals(pos)) return e.getKey();
        }
        return null;
    }
}
