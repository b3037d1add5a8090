// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/** One capability type, identified by the name of its interface. */
public class Capability<T>
{
    private final String name;
    private boolean registered;

    Capability(String name)
    {
        this.name = name;
    }

    void setRegistered()
    {
        registered = true;
    }

    /** {@code inst} when {@code toCheck} is this capability, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst)
    {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    @Override
    public String toString()
    {
        return "Capability[" + name + "]";
    }
}
