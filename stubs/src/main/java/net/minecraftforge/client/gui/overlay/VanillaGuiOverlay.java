// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** Vanilla HUD layers, in drawing order. */
public enum VanillaGuiOverlay
{
    CROSSHAIR,
    BOSS_EVENT_PROGRESS,
    FOOD_LEVEL;

    private final ResourceLocation id = new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT));

    public ResourceLocation id()
    {
        return id;
    }
}
