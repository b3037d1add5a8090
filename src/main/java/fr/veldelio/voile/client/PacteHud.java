package fr.veldelio.voile.client;

import fr.veldelio.voile.client.ui.VoileUi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Displays the <strong>Pacte</strong>, client-side, while the player is outside.
 *
 * <p>Shows the Pacte's <strong>name</strong> and its <strong>level</strong>,
 * above a bar filled by the displayed share. The bar pulses red once it is
 * nearly empty.</p>
 */
public class PacteHud implements IGuiOverlay {

    private static final int W = 76;
    private static final int H = 5;
    private static final int MARGE = 10;
    /** Offset below the panache meter. */
    private static final int SOUS_PANACHE = 46;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91074_.m_5833_()) return;
        if (!ClientPacte.dehors) return;

        // The bar is anchored to the right margin. With screenWidth 480, x = 480 - 10 - 76 = 394.
        // It sits 46 px below the vertical middle, under the panache meter.
        final int x = screenWidth - MARGE - W;
        final int y = screenHeight / 2 + SOUS_PANACHE;

        float part = Mth.m_14036_(ClientPacte.affichee, 0.0F, 1.0F);
        // The bar is emptying : it tells the player, without a menu to consult.
        boolean critique = part <= 0.25F;
        // Alpha runs from 0.45 at pulse 0 up to 1.0 at pulse 1.
        float battement = critique
                ? 0.45F + 0.55F * VoileUi.pulse(mc.f_91074_.f_19797_ + partialTick, 0.11F)
                : 1.0F;

        // The name, then the level.
        VoileUi.fitRight(g, mc.f_91062_, ClientPacte.nom, x + W - 16, y - 10, 58, 0xFFEDE6D6);
        VoileUi.chip(g, mc.f_91062_, String.valueOf(ClientPacte.niveau),
                x + W - 14, y - 11, 16, 0xFFD4A93C, 0xFFEDE6D6);

        // The bar: shadow, border, background.
        g.m_280509_(x - 1, y + H + 1, x + W + 1, y + H + 3, 0x50000000);
        g.m_280509_(x - 1, y - 1, x + W + 1, y + H + 1,
                critique ? VoileUi.alpha(0xFFC4383F, battement) : 0x55EDE6D6);
        g.m_280509_(x, y, x + W, y + H, 0xFF1A1723);

        // At part 0.5 the fill is 38 px. A share below 1/152 rounds to 0, and then neither the
        // fill nor the seam is drawn.
        int fill = Math.round(W * part);
        if (fill > 0) {
            int haut = critique ? 0xFFC4383F : 0xFFB8894A;
            int bas = critique ? 0xFF5A1A1E : 0xFF4A3620;
            g.m_280024_(x, y, x + fill, y + H, VoileUi.alpha(haut, battement), bas);
            // A bright seam on top.
            g.m_280509_(x, y, x + fill, y + 1, VoileUi.alpha(0xFFEDE6D6, 0.22F));
        }
    }
}
