// Stand-in for Forge 1.20.1's net.minecraftforge.event.entity.living.LivingChangeTargetEvent (not the real class).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** A mob is about to change its attack target; cancelling keeps the old target. */
@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    /**
     * Fixed here; Forge has setNewTarget.
     */
    private final LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
        super(entity);
        this.newTarget = newTarget;
    }

    /** The new target, or null when the target is being cleared. */
    public LivingEntity getNewTarget() {
        return newTarget;
    }
}
