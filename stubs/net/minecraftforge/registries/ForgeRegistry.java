// Stand-in for Forge 1.20.1's net.minecraftforge.registries.ForgeRegistry (not the real class).
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Map-backed registry. Before the first lookup it runs a bootstrap (which loads the vanilla content classes,
 * whose static init registers their constants here). Registering an Item binds its holder's key.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> registryKey;
    private final ResourceLocation defaultKey;
    private final Runnable bootstrap;
    private volatile boolean bootstrapped;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    /**
     * @param registryName e.g. minecraft:item
     * @param defaultKey   id returned for unknown ids (e.g. minecraft:air), or null for "no default"
     * @param bootstrap    run once before the first lookup
     */
    public ForgeRegistry(ResourceLocation registryName, ResourceLocation defaultKey, Runnable bootstrap) {
        this.registryKey = ResourceKey.createRegistryKey(registryName);
        this.defaultKey = defaultKey;
        this.bootstrap = bootstrap;
    }

    private void ensureBootstrapped() {
        if (bootstrapped) return;
        synchronized (this) {
            if (bootstrapped) return;
            bootstrapped = true;
        }
        bootstrap.run();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void register(ResourceLocation key, V value) {
        // A repeated key replaces the old value here; Forge rejects a second value under the same
        // name.
        V old = byId.put(key, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, key);
        if (value instanceof Item item) {
            ResourceKey<Item> itemKey = ResourceKey.m_135785_((ResourceKey<Registry<Item>>) (ResourceKey<?>) registryKey, key);
            item.m_204114_().bind(itemKey);
        }
    }

    @Override
    public V getValue(ResourceLocation key) {
        ensureBootstrapped();
        synchronized (this) {
            V value = key == null ? null : byId.get(key);
            if (value == null && defaultKey != null) value = byId.get(defaultKey);
            return value;
        }
    }

    @Override
    public ResourceLocation getKey(V value) {
        ensureBootstrapped();
        synchronized (this) {
            return byValue.get(value);
        }
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        ensureBootstrapped();
        synchronized (this) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
        }
    }
}
