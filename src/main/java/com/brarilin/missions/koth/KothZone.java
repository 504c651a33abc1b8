/*
 * Holds one named capture zone (center, radius, duration and particle flag) in final fields and
 * converts it to and from a CompoundTag. fromNBT reads the keys that toNBT writes and falls back
 * to defaults when the duration or particle keys are absent.
 */
package com.brarilin.missions.koth;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class KothZone {
    public final String name;
    public final BlockPos center;
    public final int radius;
    public final int durationSeconds;
    public final boolean showParticles;

    public KothZone(String name, BlockPos center, int radius, int durationSeconds, boolean showParticles) {
        this.name = name;
        // Stores the result of m_7949_ on the given position rather than the caller's instance.
        this.center = center.m_7949_();
        this.radius = radius;
        this.durationSeconds = durationSeconds;
        this.showParticles = showParticles;
    }

    public CompoundTag toNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("name", name);
        t.m_128405_("x", center.m_123341_());
        t.m_128405_("y", center.m_123342_());
        t.m_128405_("z", center.m_123343_());
        t.m_128405_("radius", radius);
        t.m_128405_("durationSeconds", durationSeconds);
        t.m_128379_("showParticles", showParticles);
        return t;
    }

    public static KothZone fromNBT(CompoundTag t) {
        String name = t.m_128461_("name");
        int x = t.m_128451_("x");
        int y = t.m_128451_("y");
        int z = t.m_128451_("z");
        int radius = t.m_128451_("radius");
        // A tag without durationSeconds gets 60 seconds, while a stored 0 stays 0.
        int dur = t.m_128441_("durationSeconds") ? t.m_128451_("durationSeconds") : 60;
        // A missing key means particles are shown; otherwise the stored flag is used, so no key
        // gives true and a stored false gives false.
        boolean show = !t.m_128441_("showParticles") || t.m_128471_("showParticles");
        return new KothZone(name, new BlockPos(x, y, z), radius, dur, show);
    }
}
