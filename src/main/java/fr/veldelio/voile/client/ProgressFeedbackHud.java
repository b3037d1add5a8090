/*
 * Draws two short-lived overlays from the state held by ClientFeedback: an XP gain toast near the
 * bottom of the screen with a bar toward the next level, and a level-up banner in the upper third.
 * render returns early when there is no player or one of the player and option checks passes, then
 * draws the XP part before the level part, so the banner is drawn on top. Each part turns its own
 * fade value into an alpha byte, returns while fully transparent, and ORs that byte into plain RGB
 * colors.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.progress.Leveling;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The <strong>reward feedback</strong>, seen from the client.
 *
 * <ul>
 *   <li>an <strong>XP</strong> gain rises up and fades, with a bar showing the
 *       progress toward the next level;</li>
 *   <li>a <strong>level</strong> gain shows a banner in the upper part of the
 *       screen, with the points and draws it brought.</li>
 * </ul>
 */
public class ProgressFeedbackHud implements IGuiOverlay {

    /**
     * These colors carry no alpha byte, so every use ORs in the fade alpha shifted into the top
     * byte.
     */
    private static final int GOLD = 0xD4A93C;
    private static final int BONE = 0xEDE6D6;
    private static final int MUTED = 0xA79FB0;
    /** Border of the level banner. */
    private static final int VEIL = 0x8A3468;

    private static final int BAR_W = 96;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91074_.m_5833_()) return;

        renderXp(g, mc, partialTick, screenWidth, screenHeight);
        renderLevel(g, mc, partialTick, screenWidth, screenHeight);
    }

    //=====================================
    // XP gained — rising toast + level bar
    //=====================================

    private static void renderXp(GuiGraphics g, Minecraft mc, float partialTick,
                                 int w, int h) {
        if (!ClientFeedback.hasXp()) return;
        float fade = ClientFeedback.xpFade(partialTick);
        // The fade is clamped to 0..1, scaled to 0..255 and shifted to the top byte; for example,
        // a fade of 0.5 gives 127, so 0x7F000000. When the result is zero, nothing would show, so
        // the method returns.
        int alpha = ((int) (Mth.m_14036_(fade, 0.0f, 1.0f) * 255.0f)) << 24;
        if (alpha == 0) return;

        // Rises while it fades, in gold.
        float scale = 1.5f;
        Component text = Component.m_237110_("voile.hud.xp_gain", ClientFeedback.xpAmount());
        int drawW = Math.round(mc.f_91062_.m_92852_(text) * scale);
        int x = (w - drawW) / 2;
        // The toast starts 84 pixels above the bottom and climbs 16 pixels for each unit of
        // xpRise.
        int y = h - 84 - Math.round(ClientFeedback.xpRise(partialTick) * 16);

        // The backdrop's own alpha reaches 170 at a fade of 1, which is lighter than the text's
        // 255.
        g.m_280509_(x - 5, y - 3, x + drawW + 5, y + 13, (((int) (fade * 170.0f)) << 24));
        // The push and pop keep the 1.5 scale out of later draws. The translation must come before
        // the scale so the text grows from its own corner at (x, y).
        g.m_280168_().m_85836_();
        g.m_280168_().m_85837_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1.0f);
        g.m_280614_(mc.f_91062_, text, 0, 0, alpha | 0xD4A93C, true);
        g.m_280168_().m_85849_();

        // The bar sits 16 pixels below the toast and fades with the same alpha.
        renderXpBar(g, mc, alpha, fade, w, y + 16);
    }

    /** Progress toward the next level. */
    private static void renderXpBar(GuiGraphics g, Minecraft mc, int alpha, float fade,
                                    int w, int y) {
        if (!ClientProgress.isReady()) return;
        int level = ClientProgress.get().getLevel();
        // The floor of 1 keeps the division below from dividing by zero when xpForNext gives zero
        // or less.
        int need = Math.max(1, Leveling.xpForNext(level));
        // For example, 30 XP toward a need of 120 gives 0.25, which fills 24 of the 96 pixels.
        float filled = Mth.m_14036_(ClientProgress.get().getXp() / (float) need, 0.0f, 1.0f);
        int x = (w - BAR_W) / 2;

        g.m_280509_(x - 1, y - 1, x + BAR_W + 1, y + 4, (((int) (fade * 190.0f)) << 24));
        g.m_280509_(x, y, x + BAR_W, y + 3, alpha | 0x2A2632);
        g.m_280509_(x, y, x + Math.round(BAR_W * filled), y + 3, alpha | GOLD);

        String label = Component.m_237110_("voile.hud.level_up", level).getString();
        g.m_280056_(mc.f_91062_, label, x + BAR_W + 6, y - 2, alpha | 0xA79FB0, true);
    }

    //=====================================
    // Level gained — prominent banner
    //=====================================

    private static void renderLevel(GuiGraphics g, Minecraft mc, float partialTick,
                                    int w, int h) {
        if (!ClientFeedback.hasLevel()) return;
        float fade = ClientFeedback.levelFade(partialTick);
        int alpha = ((int) (Mth.m_14036_(fade, 0.0f, 1.0f) * 255.0f)) << 24;
        if (alpha == 0) return;

        // Slides down into place as it appears.
        float drop = ClientFeedback.levelDrop(partialTick);
        // A drop of 0 puts the banner 14 pixels above a third of the height; a drop of 1 puts it
        // exactly there.
        int y = h / 3 - Math.round((1.0f - drop) * 14);

        final float scale = 2.0f;
        Component title = Component.m_237110_("voile.hud.level_up", ClientFeedback.level());
        Component sub = Component.m_237110_("voile.hud.level_spoils",
                ClientFeedback.levelPoints(), ClientFeedback.levelDraws());
        int tw = Math.round(mc.f_91062_.m_92852_(title) * scale);
        int sw = mc.f_91062_.m_92852_(sub);

        // One dark band behind both lines.
        int panelW = Math.max(tw, sw) + 36;
        // The band is 36 pixels wider than the widest line, 18 on each side, and centered on the
        // screen.
        int x = (w - panelW) / 2;
        g.m_280509_(x, y - 8, x + panelW, y + 34, (((int) (fade * 205.0f)) << 24));
        g.m_280509_(x, y - 8, x + panelW, y - 7, alpha | VEIL);
        g.m_280509_(x, y + 33, x + panelW, y + 34, alpha | VEIL);

        g.m_280168_().m_85836_();
        // The title is centered with tw, its width after scaling, measured before the pose is
        // scaled.
        g.m_280168_().m_85837_((w - tw) / 2.0, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1.0f);
        g.m_280614_(mc.f_91062_, title, 0, 0, alpha | GOLD, true);
        g.m_280168_().m_85849_();

        // The subtitle is drawn in the brighter tone only when the level brought at least one
        // draw.
        int color = ClientFeedback.levelDraws() > 0 ? BONE : MUTED;
        g.m_280614_(mc.f_91062_, sub, (w - sw) / 2, y + 22, alpha | color, true);
    }
}
