// Stand-in for Forge 1.20.1's net.minecraftforge.registries.DeferredRegister (not the real class).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Collects entries for one registry and mod id. Entries are created when the host runs the registry phase
 * ({@link #runRegistryPhase()}) for the registers attached to a bus with {@link #register(IEventBus)}.
 */
public class DeferredRegister<T> {
    /** Registers attached since the last registry phase / clear, in attach order. */
    private static final List<DeferredRegister<?>> ATTACHED = new ArrayList<>();

    private final IForgeRegistry<T> registry;
    private final String modId;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> handle = new RegistryObject<>(new ResourceLocation(modId, name));
        // A repeated name is not rejected here, unlike Forge, which throws.
        entries.put(handle, supplier);
        return handle;
    }

    /** Attaches this register to the (mod) bus: its entries are created in the next registry phase. */
    public void register(IEventBus bus) {
        // The bus is ignored; entries are made only by runRegistryPhase, not by a registry event
        // on that bus as in Forge.
        synchronized (ATTACHED) {
            if (!ATTACHED.contains(this)) ATTACHED.add(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void createEntries() {
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            registry.register(e.getKey().getId(), value);
            ((RegistryObject<T>) e.getKey()).set(value);
        }
    }

    /**
     * Extra (host): creates the entries of every attached register and puts them into their registries:
     * blocks first, then items, then the rest in attach order. The attached list is emptied afterwards.
     */
    public static void runRegistryPhase() {
        List<DeferredRegister<?>> todo;
        synchronized (ATTACHED) {
            todo = new ArrayList<>(ATTACHED);
            ATTACHED.clear();
        }
        List<DeferredRegister<?>> ordered = new ArrayList<>();
        for (DeferredRegister<?> r : todo) if (r.registry == ForgeRegistries.BLOCKS) ordered.add(r);
        for (DeferredRegister<?> r : todo) if (r.registry == ForgeRegistries.ITEMS) ordered.add(r);
        for (DeferredRegister<?> r : todo) if (!ordered.contains(r)) ordered.add(r);
        for (DeferredRegister<?> r : ordered) r.createEntries();
    }

    /** Extra (host): forgets the attached registers without creating anything. */
    public static void clearAttached() {
        synchronized (ATTACHED) {
            ATTACHED.clear();
        }
    }
}
