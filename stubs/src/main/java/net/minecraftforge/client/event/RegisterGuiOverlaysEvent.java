// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/**
 * Mod-bus event where mods add HUD overlays. The stand-in keeps them in drawing order, as Forge
 * layers them: below-all ones first, then those above each vanilla overlay (in vanilla order),
 * then above-all ones; within a layer, in registration order.
 */
public class RegisterGuiOverlaysEvent extends Event
{
    /** An overlay with its id. */
    public record Entry(String id, IGuiOverlay overlay)
    {
    }

    private static final List<Entry> BELOW_ALL = new ArrayList<>();
    private static final List<List<Entry>> ABOVE_VANILLA = new ArrayList<>();
    private static final List<Entry> ABOVE_ALL = new ArrayList<>();

    static {
        for (int i = 0; i < VanillaGuiOverlay.values().length; i++) {
            ABOVE_VANILLA.add(new ArrayList<>());
        }
    }

    public void registerBelowAll(String id, IGuiOverlay overlay)
    {
        BELOW_ALL.add(new Entry(id, overlay));
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay)
    {
        for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values()) {
            if (vanilla.id().equals(other)) {
                ABOVE_VANILLA.get(vanilla.ordinal()).add(new Entry(id, overlay));
                return;
            }
        }
        throw new IllegalArgumentException("Unknown overlay: " + other);
    }

    public void registerAboveAll(String id, IGuiOverlay overlay)
    {
        ABOVE_ALL.add(new Entry(id, overlay));
    }

    /** Stand-in: every registered overlay, in drawing order. */
    public static List<Entry> overlays()
    {
        List<Entry> all = new ArrayList<>(BELOW_ALL);
        ABOVE_VANILLA.forEach(all::addAll);
        all.addAll(ABOVE_ALL);
        return all;
    }
}
