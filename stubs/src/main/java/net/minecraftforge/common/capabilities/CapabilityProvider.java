// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/**
 * Base of objects that carry capabilities (Entity). gatherCapabilities() asks the Forge bus for
 * providers; getCapability asks them in order; the serializable ones are saved under their key.
 */
public abstract class CapabilityProvider<B extends ICapabilityProvider> implements ICapabilityProvider
{
    private final Class<B> baseClass;
    private final Map<ResourceLocation, ICapabilityProvider> providers = new LinkedHashMap<>();
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass)
    {
        this.baseClass = baseClass;
    }

    /** Posts AttachCapabilitiesEvent for this object and keeps the providers attached. */
    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities()
    {
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        providers.putAll(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side)
    {
        if (!valid)
        {
            return LazyOptional.empty();
        }
        for (ICapabilityProvider p : providers.values())
        {
            LazyOptional<T> r = p.getCapability(cap, side);
            if (r.isPresent())
            {
                return r;
            }
        }
        return LazyOptional.empty();
    }

    /** After this, getCapability answers empty until reviveCaps(). */
    public void invalidateCaps()
    {
        valid = false;
    }

    public void reviveCaps()
    {
        valid = true;
    }

    @SuppressWarnings("unchecked")
    protected final CompoundTag serializeCaps()
    {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : providers.entrySet())
        {
            if (e.getValue() instanceof INBTSerializable<?> s)
            {
                tag.m_128365_(e.getKey().toString(), ((INBTSerializable<Tag>) s).serializeNBT());
            }
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    protected final void deserializeCaps(CompoundTag tag)
    {
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : providers.entrySet())
        {
            String key = e.getKey().toString();
            if (e.getValue() instanceof INBTSerializable<?> s && tag.m_128441_(key))
            {
                ((INBTSerializable<Tag>) s).deserializeNBT(tag.m_128423_(key));
            }
        }
    }
}
