// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.Projectile (not the real class).
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A shot entity remembering who fired it. */
public class Projectile extends Entity {
    /**
     * Nothing here sets it, so getOwner always gives null in this stub.
     */
    private Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** getOwner */
    @Nullable
    public Entity m_19749_() { return owner; }
}
