// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A handle on a registry entry; filled when its registry's RegisterEvent fires. */
public class RegistryObject<T> implements Supplier<T>
{
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id)
    {
        this.id = id;
    }

    void bind(T value)
    {
        this.value = value;
    }

    @Override
    public T get()
    {
        if (value == null)
        {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return value;
    }

    ResourceLocation getId()
    {
        return id;
    }
}
