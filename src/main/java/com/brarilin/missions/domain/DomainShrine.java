/*
 * Holds an immutable named zone (a block center, an integer radius, a dimension id and a particle
 * flag) and converts it to and from a flat Gson JsonObject. toJson writes the center as separate
 * x, y and z integers and the dimension as its string form. fromJson reads the same keys back, so
 * an object written by toJson rebuilds a shrine with the same field values.
 */
package com.brarilin.missions.domain;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** A named zone around a center position in a dimension, serializable to JSON. */
public final class DomainShrine {
    private final String name;
    private final BlockPos center;
    private final int radius;
    private final ResourceLocation dimension;
    private final boolean showParticles;

    public DomainShrine(String name, BlockPos center, int radius, ResourceLocation dimension, boolean showParticles) {
        this.name = name;
        this.center = center;
        this.radius = radius;
        this.dimension = dimension;
        this.showParticles = showParticles;
    }

    public String getName() { return name; }
    public BlockPos getCenter() { return center; }
    public int getRadius() { return radius; }
    public ResourceLocation getDimension() { return dimension; }
    public boolean isShowParticles() { return showParticles; }

    // ---------- JSON utils ----------

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("x", center.m_123341_());
        o.addProperty("y", center.m_123342_());
        o.addProperty("z", center.m_123343_());
        o.addProperty("radius", radius);
        o.addProperty("dimension", dimension.toString());
        o.addProperty("showParticles", showParticles);
        return o;
    }

    /**
     * Every key except showParticles must be present. Gson's get returns null for a missing key,
     * so the following getAsString or getAsInt call would throw a NullPointerException. The radius
     * is taken as stored, with no range check.
     */
    public static DomainShrine fromJson(JsonObject o) {
        String name = o.get("name").getAsString();
        int x = o.get("x").getAsInt();
        int y = o.get("y").getAsInt();
        int z = o.get("z").getAsInt();
        int r = o.get("radius").getAsInt();
        String dim = o.get("dimension").getAsString();
        // An absent showParticles key reads as false, so objects written without it still load,
        // with particles off.
        boolean show = o.has("showParticles") ? o.get("showParticles").getAsBoolean() : false;
        return new DomainShrine(name, new BlockPos(x, y, z), r, new ResourceLocation(dim), show);
    }
}
