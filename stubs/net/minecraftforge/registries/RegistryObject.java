// Stand-in for Forge 1.20.1's net.minecraftforge.registries.RegistryObject (not the real class).
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Handle to a DeferredRegister entry; get() works once the registry phase created it. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        T v = value;
        if (v == null) throw new NullPointerException("Registry Object not present: " + id);
        return v;
    }

    /** Extra: the entry's id. */
    public ResourceLocation getId() {
        return id;
    }

    void set(T value) {
        this.value = value;
    }
}
