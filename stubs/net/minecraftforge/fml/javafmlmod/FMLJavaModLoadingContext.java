// Stand-in for Forge 1.20.1's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (not the real class).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

/** Gives the mod being constructed its mod event bus. */
public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modBus;

    /** Extra (host). */
    public FMLJavaModLoadingContext(IEventBus modBus) {
        this.modBus = modBus;
    }

    /** Extra (host): the context returned by get(). */
    public static void setCurrent(FMLJavaModLoadingContext context) {
        current = context;
    }

    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("No mod loading context set by the host");
        return current;
    }

    public IEventBus getModEventBus() {
        return modBus;
    }
}
