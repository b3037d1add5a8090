// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

/** One Capability per interface name; registration marks it usable. */
public class CapabilityManager
{
    private static final Map<String, Capability<?>> PROVIDERS = new HashMap<>();

    public static <T> Capability<T> get(CapabilityToken<T> type)
    {
        return get(type.getType());
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> Capability<T> get(String name)
    {
        return (Capability<T>) PROVIDERS.computeIfAbsent(name, Capability::new);
    }
}
