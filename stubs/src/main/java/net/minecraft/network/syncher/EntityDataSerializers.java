// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.network.syncher;

/** The serializers of synced entity values. */
public final class EntityDataSerializers
{
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.of(Integer.class);
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.of(Float.class);
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.of(Boolean.class);

    private EntityDataSerializers()
    {
    }
}
