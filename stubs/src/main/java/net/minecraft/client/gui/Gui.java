// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The in-game HUD; keeps the title and subtitle shown in the middle of the screen. */
public class Gui
{
    protected final Minecraft f_92986_;
    private Component title;
    private Component subtitle;
    private int titleTime;
    private int titleFadeInTime = 10;
    private int titleStayTime = 70;
    private int titleFadeOutTime = 20;

    public Gui(Minecraft minecraft)
    {
        this.f_92986_ = minecraft;
    }

    /** setTimes(fadeIn, stay, fadeOut) */
    public void m_168684_(int fadeIn, int stay, int fadeOut)
    {
        titleFadeInTime = fadeIn;
        titleStayTime = stay;
        titleFadeOutTime = fadeOut;
    }

    /** setTitle(title): shows it for fadeIn + stay + fadeOut ticks. */
    public void m_168714_(Component title)
    {
        this.title = title;
        this.titleTime = titleFadeInTime + titleStayTime + titleFadeOutTime;
    }

    /** setSubtitle(subtitle) */
    public void m_168711_(Component subtitle)
    {
        this.subtitle = subtitle;
    }

    /** tick(): counts the title down and clears it at 0. */
    public void m_193832_()
    {
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }

    /** Stand-in: draws the title and subtitle (the vanilla TITLE_TEXT overlay) while one is shown. */
    public void renderTitle(GuiGraphics graphics, int screenWidth, int screenHeight)
    {
        if (title == null) {
            return;
        }
        Font font = f_92986_.f_91062_;
        graphics.m_280653_(font, title, screenWidth / 2, screenHeight / 2 - 20, 0xFFFFFF);
        if (subtitle != null) {
            graphics.m_280653_(font, subtitle, screenWidth / 2, screenHeight / 2 + 5, 0xFFFFFF);
        }
    }
}
