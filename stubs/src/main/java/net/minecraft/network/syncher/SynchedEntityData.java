// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

/**
 * Values of an entity kept in sync with clients. Client and server share the JVM here, so this is
 * just a map of defined values.
 */
public class SynchedEntityData
{
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity)
    {
        this.entity = entity;
    }

    /** defineId(owner, serializer): a new key, numbered after those of the owner's superclasses. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer)
    {
        int id;
        if (ID_COUNTS.containsKey(owner)) {
            id = ID_COUNTS.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null && c != Entity.class.getSuperclass(); c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) {
                    id = ID_COUNTS.get(c) + 1;
                    break;
                }
            }
        }
        ID_COUNTS.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    /** define(key, value) */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value)
    {
        if (values.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + " on " + entity);
        }
        values.put(key, value);
    }

    /** get(key) */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key)
    {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown data key " + key.m_135015_() + " on " + entity);
        }
        return (T) values.get(key);
    }

    /** set(key, value) */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value)
    {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown data key " + key.m_135015_() + " on " + entity);
        }
        if (!Objects.equals(values.put(key, value), value)) {
            entity.m_7350_(key);
        }
    }
}
