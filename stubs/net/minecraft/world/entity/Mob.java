// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob (not the real class).
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.level.Level;

/** A living entity with an attack target. */
public class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean aggressive;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** setTarget */
    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

    /** Extra: getTarget. */
    @Nullable
    public LivingEntity getTarget() { return target; }

    /** setAggressive */
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
}
