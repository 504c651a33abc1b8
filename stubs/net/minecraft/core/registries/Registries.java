// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.Registries (not the real class).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Registry keys. */
public final class Registries {
    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> f_256858_ =
            ResourceKey.createRegistryKey(new ResourceLocation("dimension"));

    private Registries() {
    }
}
