// Stand-in for Forge 1.20.1's net.minecraftforge.event.entity.living.LivingDropsEvent (not the real class).
package net.minecraftforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** A dead entity is about to drop items; the host spawns what is left in getDrops() unless cancelled. */
@Cancelable
public class LivingDropsEvent extends LivingEvent {
    private final DamageSource source;
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, DamageSource source, Collection<ItemEntity> drops) {
        super(entity);
        this.source = source;
        this.drops = drops;
    }

    public DamageSource getSource() {
        return source;
    }

    /** The live, mutable collection of drops. */
    public Collection<ItemEntity> getDrops() {
        return drops;
    }
}
