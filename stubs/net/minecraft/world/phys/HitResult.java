// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.HitResult (not the real class).
package net.minecraft.world.phys;

/** Result of a ray cast. */
public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** getType */
    public abstract Type m_6662_();
}
