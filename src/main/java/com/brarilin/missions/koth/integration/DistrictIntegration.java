/*
 * Looks up, purely through reflection, the id of the district that contains an x/z point, using
 * classes from the "citydistricts" mod. `findDistrictId` first checks the level and mod
 * availability. It then loads the manager class by name, gets the per-level instance, asks it for
 * the district at the point and reads that district's `id`. Every missing piece yields null.
 */
package com.brarilin.missions.koth.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

/**
 * Optional integration with CityDistricts (purely via reflection).
 *
 * Requires:
 *  - com.jje.citydistricts.core.DistrictManager#get(ServerLevel)
 *  - DistrictManager#findByPoint(double,double) -> District or null
 *  - District public field: id
 */
public final class DistrictIntegration {
    private DistrictIntegration() {}

    private static final String DISTRICT_MODID = "citydistricts";

    public static boolean isAvailable() {
        return ModList.get().isLoaded(DISTRICT_MODID);
    }

    public static String findDistrictId(ServerLevel overworld, double x, double z) {
        if (overworld == null) return null;
        // Levels whose dimension key is not `Level.f_46428_` return null before any reflection
        // runs.
        if (overworld.m_46472_() != Level.f_46428_) return null;
        if (!isAvailable()) return null;

        try {
            Class<?> dmClass = Class.forName("com.jje.citydistricts.core.DistrictManager");
            Method get = dmClass.getMethod("get", ServerLevel.class);
            // `get` is invoked with a null receiver, so it must be static.
            Object dm = get.invoke(null, overworld);

            Method findByPoint = dmClass.getMethod("findByPoint", double.class, double.class);
            Object district = findByPoint.invoke(dm, x, z);
            if (district == null) return null;

            Field idField = district.getClass().getField("id");
            Object id = idField.get(district);
            return id == null ? null : id.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
