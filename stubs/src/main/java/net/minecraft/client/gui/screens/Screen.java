// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A GUI screen: init when shown, render each frame, input handlers, onClose. */
public abstract class Screen
{
    /** minecraft */
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;

    protected Screen(Component title)
    {
    }

    /** init(minecraft, width, height): keeps the sizes, then runs init(). */
    public final void m_6575_(Minecraft minecraft, int width, int height)
    {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_7856_();
    }

    /** init() */
    protected void m_7856_()
    {
    }

    /** render(graphics, mouseX, mouseY, partialTick) */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
    }

    /** renderBackground(graphics) */
    public void m_280273_(GuiGraphics graphics)
    {
    }

    /** tick() */
    public void m_86600_()
    {
    }

    /** mouseClicked(x, y, button) */
    public boolean m_6375_(double mouseX, double mouseY, int button)
    {
        return false;
    }

    /** mouseReleased(x, y, button) */
    public boolean m_6348_(double mouseX, double mouseY, int button)
    {
        return false;
    }

    /** mouseDragged(x, y, button, dragX, dragY) */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY)
    {
        return false;
    }

    /** mouseScrolled(x, y, delta) */
    public boolean m_6050_(double mouseX, double mouseY, double delta)
    {
        return false;
    }

    /** keyPressed(keyCode, scanCode, modifiers): Escape closes the screen when it allows it. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers)
    {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** shouldCloseOnEsc() */
    public boolean m_6913_()
    {
        return true;
    }

    /** onClose() */
    public void m_7379_()
    {
        f_96541_.m_91152_(null);
    }

    /** isPauseScreen() */
    public boolean m_7043_()
    {
        return true;
    }

    /** hasShiftDown() */
    public static boolean m_96638_()
    {
        return InputConstants.m_84830_(0L, 340) || InputConstants.m_84830_(0L, 344);
    }
}
