// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.network.syncher;

/** The key of one synced entity value. */
public class EntityDataAccessor<T>
{
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer)
    {
        this.id = id;
        this.serializer = serializer;
    }

    /** getId() */
    public int m_135015_()
    {
        return id;
    }

}
