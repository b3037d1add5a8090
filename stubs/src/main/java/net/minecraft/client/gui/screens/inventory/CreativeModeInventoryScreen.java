// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The creative inventory (not an InventoryScreen). */
public class CreativeModeInventoryScreen extends Screen
{
    public CreativeModeInventoryScreen(Player player)
    {
        super(Component.m_237119_());
    }
}
