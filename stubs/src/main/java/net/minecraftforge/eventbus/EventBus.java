// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** The bus: listeners by event type (subtypes reach supertype listeners), called in priority order. */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, long order, Consumer<Event> call) { }

    private final List<Listener> listeners = new ArrayList<>();
    private long added;

    @Override
    public synchronized void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            // A @SubscribeEvent method whose static-ness does not match the target is skipped
            // silently here, where Forge's bus throws an IllegalArgumentException.
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(method.getParameterTypes()[0], sub.priority(), event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalStateException("Cannot find the event type of " + consumer);
        }
        addListener(EventPriority.NORMAL, cast(type), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> consumer) {
        add(type, priority, event -> consumer.accept((T) event));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching;
        synchronized (this) {
            matching = listeners.stream().filter(l -> l.type().isInstance(event))
                    .sorted(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order)).toList();
        }
        for (Listener listener : matching) {
            // The first cancel ends the loop, so no later listener runs; Forge's bus still calls
            // later listeners that ask to receive cancelled events.
            if (event.isCanceled()) {
                break;
            }
            listener.call().accept(event);
        }
        return event.isCanceled();
    }

    private void add(Class<?> type, EventPriority priority, Consumer<Event> call) {
        listeners.add(new Listener(type, priority, added++, call));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> cast(Class<?> type) {
        return (Class<T>) type;
    }
}
