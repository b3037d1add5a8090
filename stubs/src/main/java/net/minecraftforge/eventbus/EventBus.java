// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Stand-in event bus: listeners in priority order, then registration order. */
public class EventBus implements IEventBus
{
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Type genericType,
                            Consumer<Event> target, Object lambda)
    {
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Public @SubscribeEvent methods only, as Forge: a second register of the same target does nothing,
     * and a target without any such method is refused.
     */
    @Override
    public synchronized void register(Object target)
    {
        if (!registered.add(target))
        {
            return;
        }
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        boolean found = false;
        for (Method m : owner.getMethods())
        {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics)
            {
                continue;
            }
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
            {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
            }
            Class<?> type = m.getParameterTypes()[0];
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(type)
                    && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt
                    && pt.getActualTypeArguments()[0] instanceof Class<?> c)
            {
                generic = c;
            }
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            found = true;
            add(new Listener(sub.priority(), sub.receiveCanceled(), type, generic, event -> invoke(m, receiver, event), null));
        }
        if (!found)
        {
            throw new IllegalArgumentException(owner + " has no @SubscribeEvent methods to register");
        }
    }

    private static void invoke(Method m, Object receiver, Event event)
    {
        try
        {
            m.invoke(receiver, event);
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re)
            {
                throw re;
            }
            if (cause instanceof Error err)
            {
                throw err;
            }
            throw new RuntimeException(cause);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The event type of a lambda can't be read, so the listener gets every event and a
     * ClassCastException raised by the lambda's own parameter cast means "not for me".
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(Consumer<T> consumer)
    {
        add(new Listener(EventPriority.NORMAL, false, Event.class, null, (Consumer<Event>) consumer, consumer));
    }

    private void add(Listener l)
    {
        listeners.add(l);
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event)
    {
        List<Listener> snapshot;
        synchronized (this)
        {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot)
        {
            if (!l.eventType().isInstance(event) || (event.isCanceled() && !l.receiveCanceled()))
            {
                continue;
            }
            if (l.genericType() != null && ((GenericEvent<?>) event).getGenericType() != l.genericType())
            {
                continue;
            }
            if (l.lambda() == null)
            {
                l.target().accept(event);
                continue;
            }
            try
            {
                l.target().accept(event);
            }
            catch (ClassCastException e)
            {
                if (!isParameterCast(e, l.lambda()))
                {
                    throw e;
                }
            }
        }
        return event.isCanceled();
    }

    /** True when the exception comes from the lambda's parameter cast, not from the listener's body. */
    private static boolean isParameterCast(ClassCastException e, Object lambda)
    {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0)
        {
            return false;
        }
        String top = trace[0].getClassName();
        // Lambda frames are hidden, so the cast shows up either in the lambda class or directly in post().
        return top.equals(lambda.getClass().getName()) || top.equals(EventBus.class.getName());
    }
}
