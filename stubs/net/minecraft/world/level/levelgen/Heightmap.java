// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Heightmap (not the real class).
package net.minecraft.world.level.levelgen;

/** Height maps (only the type enum is used). */
public class Heightmap {
    /** Which blocks count for a height map. */
    public enum Types { WORLD_SURFACE, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }
}
