/*
 * Keeps one KothPreset per district id in a persistent SavedData object stored under DATA_NAME.
 * get fetches it from the given level's storage, passing load for saved data and the constructor
 * for a fresh instance. load turns each compound in the "presets" list into a preset keyed by its
 * districtId, and m_7176_ writes the presets back into that list in map order. createPreset,
 * removePreset and upsertPreset each call m_77762_ after changing the map.
 */
package com.brarilin.missions.koth;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class KothPresetData extends SavedData {
    public static final String DATA_NAME = "jjk_koth_presets";

    /**
     * LinkedHashMap keeps insertion order, so presets are saved and listed in the order their
     * districts were first added; replacing an existing key keeps its position.
     */
    private final Map<String, KothPreset> presetsByDistrict = new LinkedHashMap<>();

    public static KothPresetData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(KothPresetData::load, KothPresetData::new, DATA_NAME);
    }

    public static KothPresetData load(CompoundTag tag) {
        KothPresetData d = new KothPresetData();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("presets", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag pTag = list.m_128728_(i);
            KothPreset p = KothPreset.fromNBT(pTag);
            // If two saved entries share a districtId, the later one replaces the earlier, so the
            // last one wins.
            d.presetsByDistrict.put(p.districtId, p); // key = districtId
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (KothPreset p : presetsByDistrict.values()) {
            list.add(p.toNBT());
        }
        tag.m_128365_("presets", list);
        return tag;
    }

    public boolean createPreset(String districtId, String displayName) {
        // Refuses duplicates and leaves the existing preset untouched; upsertPreset is the path
        // that replaces one.
        if (presetsByDistrict.containsKey(districtId)) return false;
        KothPreset p = KothPreset.defaults(districtId, displayName);
        presetsByDistrict.put(districtId, p);
        m_77762_();
        return true;
    }

    public boolean removePreset(String districtId) {
        if (presetsByDistrict.remove(districtId) != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public KothPreset getPreset(String districtId) { return presetsByDistrict.get(districtId); }

    /**
     * Returns the map's live values view, so it reflects later additions and removals.
     */
    public Collection<KothPreset> allPresets() { return presetsByDistrict.values(); }

    /**
     * Inserts or replaces by districtId with no duplicate check, unlike createPreset.
     */
    public void upsertPreset(KothPreset preset) {
        presetsByDistrict.put(preset.districtId, preset);
        m_77762_();
    }
}
