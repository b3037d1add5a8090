// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.inventory;

/** The player's own inventory menu (open when no other container is). */
public class InventoryMenu extends AbstractContainerMenu
{
}
