// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The survival inventory: a 176 x 166 panel centred on the screen. */
public class InventoryScreen extends Screen
{
    /** imageWidth */
    protected int f_97726_ = 176;
    /** imageHeight */
    protected int f_97727_ = 166;
    /** leftPos */
    protected int f_97735_;
    /** topPos */
    protected int f_97736_;

    public InventoryScreen(Player player)
    {
        super(Component.m_237115_("container.crafting"));
    }

    @Override
    protected void m_7856_()
    {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    public int getGuiLeft()
    {
        return f_97735_;
    }

    public int getGuiTop()
    {
        return f_97736_;
    }

    public int getXSize()
    {
        return f_97726_;
    }
}
