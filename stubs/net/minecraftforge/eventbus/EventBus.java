// Stand-in for Forge 1.20.1's net.minecraftforge.eventbus.EventBus (not the real class).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Simple synchronous bus. Rules: listeners run in registration order; a listener for a base class also gets
 * subclass events; once an event is cancelled the remaining listeners are skipped; a target registered twice
 * is ignored.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registeredTargets = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override
    public synchronized void register(Object target) {
        if (!registeredTargets.add(target)) return;
        boolean wantStatic = target instanceof Class<?>;
        Class<?> type = wantStatic ? (Class<?>) target : target.getClass();
        Object receiver = wantStatic ? null : target;

        // getMethods() order is unspecified, so sort by name for a stable order.
        List<Method> methods = new ArrayList<>(Arrays.asList(type.getMethods()));
        methods.sort(Comparator.comparing(Method::getName).thenComparing(Method::toString));
        for (Method m : methods) {
            if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
            if (Modifier.isStatic(m.getModifiers()) != wantStatic) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
            }
            m.setAccessible(true);
            // The stub ignores the @SubscribeEvent priority. Forge runs higher-priority listeners
            // first and uses registration order only within one priority, while here registration
            // order alone decides.
            listeners.add(new Listener(params[0], event -> invoke(m, receiver, event)));
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalStateException("Cannot infer the event type of listener " + listener);
        }
        Consumer<Event> action = (Consumer<Event>) (Consumer<?>) listener;
        listeners.add(new Listener(type, action));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            // Forge still passes a cancelled event to listeners marked receiveCanceled, but this
            // stub stops at the first cancellation, so no later listener sees it.
            if (event.isCanceled()) break;
            if (l.eventType().isInstance(event)) l.action().accept(event);
        }
        return event.isCanceled();
    }

    @Override
    public synchronized void clear() {
        listeners.clear();
        registeredTargets.clear();
    }
}
