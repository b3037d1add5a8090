// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;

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

    /**
     * Stand-in: draws the name of each boss bar the local player sees (the vanilla
     * BOSS_EVENT_PROGRESS overlay), one under the other from the top. With no wire, the bars are
     * read from the integrated server's player of the same account.
     */
    public void renderBossBars(GuiGraphics graphics, int screenWidth)
    {
        ServerPlayer player = f_92986_.serverPlayer();
        if (player == null) {
            return;
        }
        int y = 3;
        for (Component name : ServerBossEvent.shownTo(player)) {
            graphics.m_280653_(f_92986_.f_91062_, name, screenWidth / 2, y, 0xFFFFFF);
            y += 19;
        }
    }
}
