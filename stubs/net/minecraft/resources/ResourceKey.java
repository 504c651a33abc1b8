// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceKey (not the real class).
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

/** Registry name + value id; interned, so equal keys are the same object. */
public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = new ResourceLocation("root");
    private static final Map<String, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();

    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create: the key of {@code id} in the given registry (interned). */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id) {
        return intern(registryKey.location, id);
    }

    /** Extra: the key naming a registry. */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation registryName) {
        return intern(ROOT, registryName);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation id) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(registry + " / " + id, k -> new ResourceKey<>(registry, id));
    }

    /** location */
    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
