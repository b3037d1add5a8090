// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event where mods add their key mappings. */
public class RegisterKeyMappingsEvent extends Event
{
    /** Stand-in: every key mapping registered, in order. */
    public static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    public void register(KeyMapping key)
    {
        MAPPINGS.add(key);
    }
}
