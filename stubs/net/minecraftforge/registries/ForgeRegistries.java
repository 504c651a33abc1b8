// Stand-in for Forge 1.20.1's net.minecraftforge.registries.ForgeRegistries (not the real class).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The Forge registries the mod uses. Vanilla content registers itself from the static init of Blocks, Items,
 * EntityType, MobEffects and Attributes; those classes are loaded lazily, on the first lookup in any registry
 * (this class's own static init must not touch them).
 */
public final class ForgeRegistries {
    private static final String[] VANILLA_CONTENT = {
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes",
    };

    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");

    public static final IForgeRegistry<Block> BLOCKS = create("block", AIR);
    public static final IForgeRegistry<Item> ITEMS = create("item", AIR);
    /**
     * Only these six registries exist here; Forge has many more.
     */
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = create("block_entity_type", null);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = create("mob_effect", null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = create("attribute", null);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type", null);

    private ForgeRegistries() {
    }

    private static <V> IForgeRegistry<V> create(String name, ResourceLocation defaultKey) {
        return new ForgeRegistry<>(new ResourceLocation("minecraft", name), defaultKey, ForgeRegistries::loadVanillaContent);
    }

    /** Initialises the vanilla content classes (each registers its constants); classes that do not exist are skipped. */
    private static void loadVanillaContent() {
        for (String name : VANILLA_CONTENT) {
            try {
                Class.forName(name, true, ForgeRegistries.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // not provided by the stand-in
            }
        }
    }
}
