// Stand-in for Forge 1.20.1's net.minecraftforge.eventbus.api.IEventBus (not the real class).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: listeners are called in registration order. */
public interface IEventBus {
    /** An instance registers its non-static @SubscribeEvent methods, a Class its static ones; a second registration is ignored. */
    void register(Object target);

    /** Adds a listener whose event type is inferred from the consumer. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Extra (host): posts the event; returns true if it ended up cancelled. */
    boolean post(Event event);

    /** Extra (host): removes every listener and forgets registered targets. */
    void clear();
}
