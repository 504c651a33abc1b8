// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSource (not the real class).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

/** Why an entity was hurt: a message id, the direct entity (e.g. an arrow) and the causing entity (e.g. its shooter). */
public class DamageSource {
    private final String msgId;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    /** Extra: plain constructor used by the host. */
    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getEntity: the entity responsible (the shooter for projectiles). */
    @Nullable
    public Entity m_7639_() { return causingEntity; }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }
}
