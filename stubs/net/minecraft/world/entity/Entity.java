// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity (not the real class).
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Anything placed in a level: position, rotation, tags, a persistent data compound and a removal state. */
public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    private RandomSource random;
    /** Extra: what {@link #m_6144_()} reports (the host sets it to simulate sneaking). */
    public boolean sneaking;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** Why an entity left its level. */
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    // ---- identity and level ----

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** Extra: setUUID. */
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    /** level */
    public Level m_9236_() { return level; }

    /** Extra: sets the level without touching any entity list. */
    public void setLevelRaw(Level level) { this.level = level; }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    // ---- position and rotation ----

    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    /** getYRot: 0 = south (+z), 90 = west (-x). */
    public float m_146908_() { return yRot; }

    /** getXRot: positive looks down. */
    public float m_146909_() { return xRot; }

    /** Extra: sets yaw and pitch. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** teleportTo: moves at once. */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        setRot(yRot, xRot);
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Extra: the entity's box (width x height from its type, feet at y). */
    public AABB getBoundingBox() {
        double hw = type.getWidth() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + type.getHeight(), z + hw);
    }

    /** Extra: eye height above the feet. */
    public float getEyeHeight() { return type.getHeight() * 0.85f; }

    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(x, y + getEyeHeight(), z); }

    /** getViewVector: unit vector from pitch and yaw. */
    public Vec3 m_20252_(float partialTick) {
        // partialTick is ignored; the real method blends the previous and current rotation by it.
        double pitch = Math.toRadians(m_146909_());
        double yaw = Math.toRadians(-m_146908_());
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** pick: block ray cast from the eyes along the view direction. */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        // The eye position is not blended by partialTick here, unlike the real method.
        Vec3 from = m_146892_();
        Vec3 dir = m_20252_(partialTick);
        Vec3 to = new Vec3(from.f_82479_ + dir.f_82479_ * distance, from.f_82480_ + dir.f_82480_ * distance,
                from.f_82481_ + dir.f_82481_ * distance);
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- tags, data, state ----

    /** getTags: live, mutable. */
    public Set<String> m_19880_() { return tags; }

    /** addTag: false if present or already 1024 tags. */
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }

    /** removeTag */
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    /** Forge getPersistentData: one compound per entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** isAlive: false once removed. */
    public boolean m_6084_() { return removalReason == null; }

    /** remove: marks removed and leaves the level's entity list. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (level != null) level.entities().remove(this);
    }

    /** Extra. */
    public boolean isRemoved() { return removalReason != null; }

    /** hasPermissions: only players can have any. */
    public boolean m_20310_(int level) { return false; }

    /** isShiftKeyDown */
    public boolean m_6144_() { return sneaking; }

    /** getRandom */
    public RandomSource m_217043_() {
        if (random == null) random = RandomSource.create();
        return random;
    }

    /** getName */
    public Component m_7755_() { return Component.m_237113_(type.getDescriptionName()); }

    /** sendSystemMessage: ignored by plain entities. */
    public void m_213846_(Component message) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "', x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
