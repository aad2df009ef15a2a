// Stand-in for Forge 1.20.1: plain replacement so the mod runs without the game.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The plain event bus: listeners sorted by priority, then by the order they were added. */
public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Class<?>, List<Listener>> cache = new HashMap<>();

    public EventBus(String name) {
        this.name = name;
    }

    /** One listener: the event class it takes, the generic type it asks for (or null), and the code. */
    private record Listener(Class<?> eventType, Class<?> genericType, EventPriority priority,
                            boolean receiveCanceled, int order, Consumer<Event> action) {
    }

    @Override
    public void register(Object target) {
        // Registering the same target twice adds all its listeners twice here, so each runs twice
        // per post; Forge's bus returns early for a target it already holds.
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(method.getModifiers()) != isClass) {
                    continue;
                }
                if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    throw new IllegalArgumentException(name + ": listener " + method + " must take exactly one Event");
                }
                method.setAccessible(true);
                Object receiver = isClass ? null : target;
                Class<?> eventType = method.getParameterTypes()[0];
                Class<?> genericType = GenericEvent.class.isAssignableFrom(eventType)
                        ? genericArgument(method.getGenericParameterTypes()[0]) : null;
                add(eventType, genericType, sub.priority(), sub.receiveCanceled(), event -> invoke(method, receiver, event));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (eventType == null || eventType == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException(name + ": cannot find the event type of " + consumer);
        }
        // A consumer of a GenericEvent is accepted here with no generic type, so it hears events
        // of every type; Forge's addListener rejects generic events and wants addGenericListener.
        add(eventType, null, EventPriority.NORMAL, false, event -> ((Consumer<Event>) (Consumer<?>) consumer).accept(event));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listenersFor(event.getClass())) {
            if (event.isCanceled() && !listener.receiveCanceled()) {
                continue;
            }
            if (listener.genericType() != null
                    && (!(event instanceof GenericEvent<?> generic) || generic.getGenericType() != listener.genericType())) {
                continue;
            }
            listener.action().accept(event);
        }
        return event.isCanceled();
    }

    private synchronized void add(Class<?> eventType, Class<?> genericType, EventPriority priority,
                                  boolean receiveCanceled, Consumer<Event> action) {
        listeners.add(new Listener(eventType, genericType, priority, receiveCanceled, listeners.size(), action));
        cache.clear();
    }

    private synchronized List<Listener> listenersFor(Class<?> eventClass) {
        return cache.computeIfAbsent(eventClass, c -> {
            List<Listener> list = new ArrayList<>();
            for (Listener listener : listeners) {
                if (listener.eventType().isAssignableFrom(c)) {
                    list.add(listener);
                }
            }
            list.sort(Comparator.comparing(Listener::priority).thenComparingInt(Listener::order));
            return List.copyOf(list);
        });
    }

    private static Class<?> genericArgument(Type parameter) {
        if (parameter instanceof ParameterizedType pt && pt.getActualTypeArguments().length == 1) {
            Type arg = pt.getActualTypeArguments()[0];
            if (arg instanceof Class<?> c) {
                return c;
            }
            if (arg instanceof ParameterizedType inner && inner.getRawType() instanceof Class<?> raw) {
                return raw;
            }
        }
        return null;
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException(cause);
        }
    }
}
