/*
 * Holds one district's KOTH settings and zone list, edited in place and saved to or rebuilt from
 * an NBT compound. The three enums choose how zones rotate, who hears each kind of announcement
 * and which indicator is used. fromNBT starts from the constructor's defaults and overwrites only
 * the keys present, so partial tags still load.
 */
package com.brarilin.missions.koth;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class KothPreset {
    public final String districtId;
    public String displayName;

    public enum RotationMode { RANDOM, ROUND_ROBIN }
    public enum AnnounceAudience { NONE, ADMINS, DISTRICT, NEAR_ZONE, IN_ZONE, SERVER }
    public enum IndicatorMode { ACTIONBAR, BOSSBAR, BOTH }

    /**
     * Kept in insertion order; names are unique ignoring case when zones are added through
     * addZone.
     */
    public final List<KothZone> zones = new ArrayList<>();
    /**
     * Score at which a faction wins; KothMatch caps the stored score at this value.
     */
    public int pointsToWin = 200;
    public double pointsPerSecond = 1.0; // per player in zone per second
    public RotationMode rotationMode = RotationMode.RANDOM;
    public boolean lockNextPreview = true;
    public AnnounceAudience announceRotations = AnnounceAudience.DISTRICT;
    public AnnounceAudience announceControlClaims = AnnounceAudience.DISTRICT;
    public AnnounceAudience announceWin = AnnounceAudience.SERVER;
    public IndicatorMode indicatorMode = IndicatorMode.BOSSBAR;
    public boolean showCurrentParticles = true;

    public KothPreset(String districtId, String displayName) {
        this.districtId = districtId;
        // A null or blank display name falls back to districtId.
        this.displayName = (displayName == null || displayName.isBlank()) ? districtId : displayName;
    }

    public static KothPreset defaults(String districtId, String displayName) {
        return new KothPreset(districtId, displayName);
    }

    // --- Zone helpers ---
    public boolean addZone(KothZone z) {
        // Rejects a zone whose name matches an existing one ignoring case, e.g. "North" against
        // "north".
        for (KothZone e : zones) if (e.name.equalsIgnoreCase(z.name)) return false;
        zones.add(z);
        return true;
    }
    public boolean removeZoneByName(String name) {
        // Removes every zone whose name matches ignoring case; true if any was removed.
        return zones.removeIf(z -> z.name.equalsIgnoreCase(name));
    }

    // --- NBT ---
    public CompoundTag toNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("districtId", districtId);
        t.m_128359_("displayName", displayName);
        t.m_128405_("pointsToWin", pointsToWin);
        t.m_128347_("pointsPerSecond", pointsPerSecond);
        // Enums are stored by constant name, so a renamed constant makes old saves load the
        // fallback given to safeEnum.
        t.m_128359_("rotationMode", rotationMode.name());
        t.m_128379_("lockNextPreview", lockNextPreview);
        t.m_128359_("announceRotations", announceRotations.name());
        t.m_128359_("announceControlClaims", announceControlClaims.name());
        t.m_128359_("announceWin", announceWin.name());
        t.m_128359_("indicatorMode", indicatorMode.name());
        t.m_128379_("showCurrentParticles", showCurrentParticles);

        ListTag zs = new ListTag();
        // Zone order is preserved, which fixes the ROUND_ROBIN sequence after reload.
        for (KothZone z : zones) zs.add(z.toNBT());
        t.m_128365_("zones", zs);
        return t;
    }

    public static KothPreset fromNBT(CompoundTag t) {
        String districtId = t.m_128461_("districtId");
        String displayName = t.m_128441_("displayName") ? t.m_128461_("displayName") : districtId;
        KothPreset p = new KothPreset(districtId, displayName);
        if (t.m_128441_("pointsToWin")) p.pointsToWin = t.m_128451_("pointsToWin");
        if (t.m_128441_("pointsPerSecond")) p.pointsPerSecond = t.m_128459_("pointsPerSecond");
        if (t.m_128441_("rotationMode")) p.rotationMode = safeEnum(t.m_128461_("rotationMode"), RotationMode.RANDOM);
        // A missing boolean key loads as true, matching the field default.
        p.lockNextPreview = !t.m_128441_("lockNextPreview") || t.m_128471_("lockNextPreview");
        if (t.m_128441_("announceRotations")) p.announceRotations = safeEnum(t.m_128461_("announceRotations"), AnnounceAudience.DISTRICT);
        if (t.m_128441_("announceControlClaims")) p.announceControlClaims = safeEnum(t.m_128461_("announceControlClaims"), AnnounceAudience.DISTRICT);
        if (t.m_128441_("announceWin")) p.announceWin = safeEnum(t.m_128461_("announceWin"), AnnounceAudience.SERVER);
        if (t.m_128441_("indicatorMode")) p.indicatorMode = safeEnum(t.m_128461_("indicatorMode"), IndicatorMode.BOSSBAR);
        p.showCurrentParticles = !t.m_128441_("showCurrentParticles") || t.m_128471_("showCurrentParticles");

        ListTag zs = t.m_128437_("zones", 10);
        for (int i = 0; i < zs.size(); i++) {
            CompoundTag zt = zs.m_128728_(i);
            p.zones.add(KothZone.fromNBT(zt));
        }
        return p;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null; both end in the fallback.
     */
    private static <E extends Enum<E>> E safeEnum(String raw, E fallback) {
        try {
            // getDeclaringClass yields the enum type even for a constant that has its own class
            // body.
            Class<E> cls = fallback.getDeclaringClass();
            return Enum.valueOf(cls, raw);
        } catch (Exception e) {
            return fallback;
        }
    }
}
