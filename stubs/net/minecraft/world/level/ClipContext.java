// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ClipContext (not the real class).
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray-cast request: from, to, which shapes and fluids count. */
public class ClipContext {
    /** Which block shape stops the ray. */
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    /** Which fluids stop the ray. */
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }

    private final Vec3 from;
    private final Vec3 to;
    /**
     * Kept but never read, so the shape choice has no effect in this stub.
     */
    private final Block block;
    private final Fluid fluid;
    @Nullable private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    /** Extra. */
    public Vec3 getFrom() { return from; }

    /** Extra. */
    public Vec3 getTo() { return to; }

    /** Extra. */
    public Fluid getFluid() { return fluid; }

    /** Extra. */
    @Nullable
    public Entity getEntity() { return entity; }
}
