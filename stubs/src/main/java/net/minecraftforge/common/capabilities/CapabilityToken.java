// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclass anonymously ({@code new CapabilityToken<>() {}}) so the generic type can be read back. */
public abstract class CapabilityToken<T>
{
    protected final String getType()
    {
        Type sup = getClass().getGenericSuperclass();
        if (!(sup instanceof ParameterizedType pt))
        {
            throw new IllegalStateException("CapabilityToken must be subclassed with its type: " + getClass());
        }
        Type t = pt.getActualTypeArguments()[0];
        if (t instanceof ParameterizedType p)
        {
            t = p.getRawType();
        }
        return t.getTypeName();
    }
}
