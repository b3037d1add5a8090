package fr.veldelio.voile.client;

import fr.veldelio.voile.client.ui.VoileUi;
import fr.veldelio.voile.combat.Panache;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The Panache meter, client-side.
 *
 * <p>A column that fills from the bottom, tinted by the current rank, with the
 * rank's letter drawn above it and, for a moment after a change, the rank's
 * name below. When the rank rises the frame brightens and a glow marks the
 * surface; when it drops the bar flashes red.</p>
 */
public class PanacheHud implements IGuiOverlay {

    private static final int H = 54;
    private static final int W = 4;
    private static final int MARGE = 10;

    /** One hue per rank, index 0 being no rank; higher ranks share the last one. */
    private static final int[] TEINTES = {
            0xFF6E6779,
            0xFF7E8AA8,
            0xFF63A8C4,
            0xFF8A3468,
            0xFFD4A93C,
            0xFFC4383F
    };

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91074_.m_5833_()) return;

        int rang = ClientPanache.rang;
        // The meter hides only with no rank and an almost empty bar. After a drop to rank 0, the
        // draining bar stays visible.
        if (rang <= 0 && ClientPanache.affichee <= 0.01F) return;

        final int x = screenWidth - MARGE - W;
        // 27 is half of H = 54, so the column is centred vertically.
        final int y = screenHeight / 2 - 27;
        // The rank is clamped, so ranks above 5 reuse the last hue and anything at or below 0 uses
        // index 0.
        int teinte = TEINTES[Mth.m_14045_(rang, 0, TEINTES.length - 1)];

        // The flash fades over 12 ticks after a rank change.
        float age = VoileUi.now() - ClientPanache.changeA;
        // The flash goes from 1 at the change down to 0 at 12 ticks. At age 6, it is 0.5.
        float eclat = age < 12.0f ? 1.0f - age / 12.0f : 0.0f;
        // Whether the rank fell decides between the red flash and the rising glow below.
        boolean chute = ClientPanache.rang < ClientPanache.precedent;

        // The tube.
        g.m_280509_(x - 1, y - 1, x + W + 1, y + H + 1, 0x90000000);
        g.m_280509_(x, y, x + W, y + H, 0xFF1A1723);

        // The liquid, rising from the bottom.
        int fill = Math.round(H * Mth.m_14036_(ClientPanache.affichee, 0.0f, 1.0f));
        if (fill > 0) {
            g.m_280024_(x, y + H - fill, x + W, y + H,
                    VoileUi.alpha(teinte, 1.0f), VoileUi.alpha(teinte, 0.55f));
        }
        // The marks, so the rhythm can be read without counting.
        for (int i = 1; i < 5; i++) {
            // The marks sit at fifths of the height, 11, 22, 32 and 43 px above the bottom for H =
            // 54. Marks up to the current rank are drawn brighter.
            int ty = y + H - Math.round(H * (i / 5.0f));
            g.m_280509_(x, ty, x + W, ty + 1, i <= rang
                    ? VoileUi.alpha(0xFFEDE6D6, 0.55f) : VoileUi.alpha(0xFFEDE6D6, 0.16f));
        }

        // The frame brightens briefly when the rank rises.
        VoileUi.frame(g, x - 1, y - 1, W + 2, H + 2,
                eclat > 0.01f && !chute ? VoileUi.mix(0x55EDE6D6, 0xFFEDE6D6, eclat) : 0x2AEDE6D6);
        // Below 0.01 the flash is skipped as too faint to matter.
        if (eclat > 0.01f) {
            if (chute) {
                // On a drop, the whole bar flashes red.
                g.m_280509_(x, y, x + W, y + H, VoileUi.alpha(0xFFC4383F, 0.55f * eclat));
            } else {
                // On a rise, a flash beside the liquid and a glow at its surface.
                int large = Math.round(9.0f * eclat);
                // The side flash narrows from 9 px to 0 as the flash fades, and stays level with
                // the liquid's surface.
                g.m_280509_(x - large, y + H - fill, x, y + H, VoileUi.alpha(teinte, 0.35f * eclat));
                VoileUi.glow(g, x + W / 2, y + H - fill, Math.round(7.0f * eclat), teinte, eclat);
            }
        }

        // At rank 0 only the tube is drawn, with no letter or name.
        if (rang <= 0) return;

        // The rank letter, above the bar.
        String lettre = Panache.lettre(rang);
        // The letter is drawn at scale 2, so its width is doubled to centre it. The shadow is
        // drawn first, 1 px down and right.
        int lw = mc.f_91062_.m_92895_(lettre) * 2;
        int lx = x + W / 2 - lw / 2;
        int ly = y - 20;
        VoileUi.drawScaled(g, mc.f_91062_, lettre, lx + 1, ly + 1, 2.0f, 0xC0000000);
        VoileUi.drawScaled(g, mc.f_91062_, lettre, lx, ly, 2.0f, teinte);

        // The rank's name, for a moment after it changes.
        if (age < 60.0f) {
            // The name holds fully for 45 ticks, fades over the next 15 and is gone at 60. At age
            // 52.5 its alpha is 0.5.
            float fondu = age > 45.0f ? 1.0f - (age - 45.0f) / 15.0f : 1.0f;
            VoileUi.fitRight(g, mc.f_91062_, Component.m_237115_("voile.panache.rang." + rang),
                    x + W, y + H + 5, 90, VoileUi.alpha(teinte, Mth.m_14036_(fondu, 0.0f, 1.0f)));
        }
    }
}
