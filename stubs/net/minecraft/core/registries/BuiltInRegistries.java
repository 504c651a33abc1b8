// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries (not the real class).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.ForgeRegistries;

/** Built-in registries; backed by the Forge registries here. */
public final class BuiltInRegistries {
    /** BLOCK_ENTITY_TYPE: ids come from ForgeRegistries.BLOCK_ENTITY_TYPES. */
    public static final Registry<BlockEntityType<?>> f_257049_ =
            value -> ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(value);

    private BuiltInRegistries() {
    }
}
