// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

/** Forge's HUD, which draws the registered overlays. */
public class ForgeGui extends Gui
{
    public ForgeGui(Minecraft minecraft)
    {
        super(minecraft);
    }
}
