// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.network.syncher;

/** How a synced value of type T is written; only its identity matters here. */
public interface EntityDataSerializer<T>
{
    /** Stand-in: a serializer of one value type. */
    static <T> EntityDataSerializer<T> of(Class<T> type)
    {
        return new EntityDataSerializer<>() {
            @Override
            public String toString()
            {
                return type.getSimpleName();
            }
        };
    }
}
