// Stand-in for Forge 1.20.1's net.minecraftforge.registries.IForgeRegistry (not the real class).
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A registry of values by id. */
public interface IForgeRegistry<V> {
    /** The value for the id; unknown ids give the registry's default (AIR for items and blocks) or null. */
    V getValue(ResourceLocation key);

    /** The id of a registered value, or null. */
    ResourceLocation getKey(V value);

    Set<ResourceLocation> getKeys();

    /** Registers a value under an id (a later value replaces an earlier one with the same id). */
    void register(ResourceLocation key, V value);
}
