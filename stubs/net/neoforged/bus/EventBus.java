// Stand-in for NeoForge's EventBus: a list of typed listeners sorted by priority, then by order added.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalStateException("Failed to resolve the event type of listener " + consumer
                    + "; give the type explicitly");
        }
        add(type, priority, receiveCanceled, consumer);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        add(eventType, EventPriority.NORMAL, false, consumer);
    }

    @SuppressWarnings("unchecked")
    private void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<?> consumer) {
        if (!Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Listener type " + type.getName() + " is not an Event");
        }
        if (type == Event.class || Modifier.isAbstract(type.getModifiers())) {
            throw new IllegalArgumentException("Cannot register a listener for abstract event " + type.getName()
                    + "; listen to one of its concrete subclasses");
        }
        Listener l = new Listener(type, priority, receiveCanceled, (Consumer<Event>) consumer);
        // Stable insertion: after every listener of the same or higher priority.
        int at = listeners.size();
        while (at > 0 && listeners.get(at - 1).priority.ordinal() > priority.ordinal()) {
            at--;
        }
        listeners.add(at, l);
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method m : cls.getMethods()) {
            SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
            if (ann == null) {
                continue;
            }
            if (Modifier.isStatic(m.getModifiers()) != statics) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must " + (statics ? "" : "not ")
                        + "be static when registering " + (statics ? "a class" : "an instance"));
            }
            if (m.getParameterCount() != 1) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one event");
            }
            Object receiver = statics ? null : target;
            add(m.getParameterTypes()[0], ann.priority(), ann.receiveCanceled(), (Event e) -> {
                try {
                    m.invoke(receiver, e);
                } catch (InvocationTargetException ex) {
                    Throwable cause = ex.getCause();
                    if (cause instanceof RuntimeException re) throw re;
                    if (cause instanceof Error er) throw er;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            });
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(cls.getName() + " has no " + (statics ? "static" : "instance")
                    + " @SubscribeEvent methods");
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : List.copyOf(listeners)) {
            if (!l.type.isInstance(event)) {
                continue;
            }
            if (event instanceof ICancellableEvent c && c.isCanceled() && !l.receiveCanceled) {
                continue;
            }
            l.action.accept(event);
        }
        return event;
    }
}
