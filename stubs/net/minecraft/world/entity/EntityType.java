// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType (not the real class).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: id, box size and a factory. Vanilla types are registered under minecraft: ids. */
public class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Mob> ZOMBIE = mob("zombie");
    public static final EntityType<Player> PLAYER = reg("player", null, 0.6f, 1.8f);
    /**
     * This has no factory, so items cannot be created or summoned here, unlike the real item type.
     */
    public static final EntityType<ItemEntity> ITEM = reg("item", null, 0.25f, 0.25f);

    /** Makes a new entity of a type in a level. */
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final ResourceLocation id;
    @Nullable private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    /** Extra: plain constructor (a null factory means the type cannot be created by {@link #m_20615_}). */
    public EntityType(ResourceLocation id, @Nullable EntityFactory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static EntityType<Mob> mob(String path) {
        return reg(path, Mob::new, 0.6f, 1.95f);
    }

    private static <T extends Entity> EntityType<T> reg(String path, EntityFactory<T> factory, float w, float h) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        EntityType<T> type = new EntityType<>(id, factory, w, h);
        BY_ID.put(id, type);
        ForgeRegistries.ENTITY_TYPES.register(id, type);
        return type;
    }

    /** byString: empty for malformed or unknown ids. */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return Optional.empty();
        EntityType<?> type = BY_ID.get(rl);
        if (type == null) {
            type = ForgeRegistries.ENTITY_TYPES.getValue(rl);
            if (type != null && type.id != null && !type.id.equals(rl)) type = null; // a registry default, not a match
        }
        return Optional.ofNullable(type);
    }

    /** create: a new, unplaced entity; null for types that cannot be summoned (players). */
    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** canSummon */
    public boolean m_20654_() { return factory != null; }

    /** Extra. */
    public float getWidth() { return width; }

    /** Extra. */
    public float getHeight() { return height; }

    /** Extra: the registry id (null if built without one). */
    @Nullable
    public ResourceLocation getId() { return id; }

    /** Extra: an English name for chat ("Zombie"). */
    public String getDescriptionName() {
        if (id == null) return "entity";
        String path = id.m_135815_();
        return Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
    }

    @Override
    public String toString() { return "entity." + (id == null ? "unknown" : id.toString().replace(':', '.')); }
}
