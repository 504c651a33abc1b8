// Stand-in for the citydistricts mod's com.jje.citydistricts.core.DistrictManager (not the real class).
package com.jje.citydistricts.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;

/** Districts as x/z rectangles, defined by tests through {@link #define}; one shared manager for every level. */
public final class DistrictManager {
    private static final DistrictManager INSTANCE = new DistrictManager();
    private static final List<District> DISTRICTS = new ArrayList<>();

    /** A district: its id and its x/z rectangle (bounds inclusive). */
    public static final class District {
        public final String id;
        final double minX, minZ, maxX, maxZ;

        District(String id, double minX, double minZ, double maxX, double maxZ) {
            this.id = id;
            this.minX = minX; this.minZ = minZ; this.maxX = maxX; this.maxZ = maxZ;
        }
    }

    public static DistrictManager get(ServerLevel level) {
        return INSTANCE;
    }

    /** The first defined district holding (x, z), or null. */
    public District findByPoint(double x, double z) {
        for (District d : DISTRICTS) {
            if (x >= d.minX && x <= d.maxX && z >= d.minZ && z <= d.maxZ) return d;
        }
        return null;
    }

    /** Extra: adds a district covering the rectangle. */
    public static void define(String id, double minX, double minZ, double maxX, double maxZ) {
        DISTRICTS.add(new District(id, minX, minZ, maxX, maxZ));
    }

    /** Extra: forgets every district. */
    public static void clear() {
        DISTRICTS.clear();
    }
}
