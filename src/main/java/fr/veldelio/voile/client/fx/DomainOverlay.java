package fr.veldelio.voile.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Bordure d'incrustation affichée quand le joueur se trouve dans un domaine :
 * un dégradé aux couleurs du domaine sur les bords de l'écran, dont l'épaisseur
 * et le battement dépendent du style du domaine.
 */
public class DomainOverlay implements IGuiOverlay {

    /** Nombre de bandes composant le gradient vers l'intérieur. */
    private static final int BANDS = 22;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a local player or when the f_92062_ option is set.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        // Depth comes from the deepest open dome. Colour, age and style below come from the first
        // containing dome in list order.
        float depth = DomainFx.insideStrength(mc.f_91074_.m_20182_());
        if (depth <= 0.001F) {
            return;
        }

        int colour = DomainFx.insideColour(mc.f_91074_.m_20182_());
        int age = DomainFx.insideAge(mc.f_91074_.m_20182_());
        DomainStyles.Style style = DomainFx.insideStyle(mc.f_91074_.m_20182_());

        // Incrustation brutale à l'entrée, puis battement propre au motif du domaine.
        float entry = age < 12 ? 1.0F - age / 12.0F : 0.0F;
        // Based on the player's tick count, so the pulse keeps its phase across domes.
        float t = mc.f_91074_.f_19797_ + partialTick;
        // A null style falls back to BALAYAGE. Having no default branch means every Motif constant
        // needs a case here.
        float pulse = switch (style == null ? DomainStyles.Motif.BALAYAGE : style.motif()) {
            // Square flicker between 0.80 and 1.0.
            case ECLAIR -> 0.80F + 0.20F * (Mth.m_14031_(t * 0.9F) > 0.6F ? 1.0F : 0.0F);
            case RESSAC -> 0.78F + 0.22F * Mth.m_14031_(t * 0.11F) * Mth.m_14089_(t * 0.037F);
            case PULSE -> 0.70F + 0.30F * Mth.m_14031_(t * 0.16F);
            case PLUIE -> 0.90F + 0.10F * Mth.m_14031_(t * 0.05F);
            case BALAYAGE -> 0.85F + 0.15F * Mth.m_14031_(t * 0.08F);
            case ORBITE -> 0.82F + 0.18F * Mth.m_14031_(t * 0.06F);
            case MONTEE -> 0.84F + 0.16F * Mth.m_14031_(t * 0.12F);
        };
        // With depth 1, pulse 1 and no entry this gives 0.65. At entry 1 it reaches 1.55 and is
        // clamped to 1.2.
        float strength = (0.35F + 0.30F * depth) * pulse + entry * 0.9F;
        strength = Mth.m_14036_(strength, 0.0F, 1.20F);

        int r = (colour >> 16) & 0xFF;
        int green = (colour >> 8) & 0xFF;
        int b = colour & 0xFF;

        // Épaisseur de la bordure selon la forme de la coque.
        float serre = switch (style == null ? DomainStyles.Coque.SPHERE : style.coque()) {
            // Every Coque constant needs a case here.
            case BOITE -> 1.45F;
            case CYLINDRE, TOILE -> 1.20F;
            case HERISSON, CRISTAL -> 1.05F;
            case SPHERE, HELICE, ENTONNOIR -> 1.0F;
            case EMPILEMENT -> 0.70F;
        };
        // This is 16 percent of the shorter side, up to 26 percent at entry, times serre, and at
        // least 24 px. For example 1080 px with SPHERE gives 172, with a step of 7.
        int thickness = Math.max(24, (int) (Math.min(width, height) * (0.16F + 0.10F * entry) * serre));
        // Integer division can leave BANDS × step slightly under thickness.
        int step = Math.max(1, thickness / BANDS);

        boolean coins = style != null && style.coque() == DomainStyles.Coque.BOITE;

        for (int i = 0; i < BANDS; i++) {
            // Plus la bande est proche du bord (i faible), plus l'opacité est forte,
            // avec une tombée quadratique vers l'intérieur.
            float k = 1.0F - i / (float) BANDS;
            // Quadratic falloff. Alpha peaks at 180, for the edge band at strength 1.2, and bands
            // at 2 or less are skipped.
            int alpha = (int) (k * k * 150.0F * strength);
            if (alpha <= 2) {
                continue;
            }
            int argb = (Math.min(alpha, 255) << 24) | (r << 16) | (green << 8) | b;
            int o = i * step;
            // Quatre bandes : haut, bas, gauche, droite.
            g.m_280509_(0, o, width, o + step, argb);
            g.m_280509_(0, height - o - step, width, height - o, argb);
            g.m_280509_(o, 0, o + step, height, argb);
            g.m_280509_(width - o - step, 0, width - o, height, argb);
            // Boîte : renforce les coins haut-gauche et bas-droit.
            if (coins && i < BANDS / 2) {
                // The corner strip shortens with each band and is drawn only for the outer half.
                int c = thickness / 2 - o;
                if (c > 0) {
                    g.m_280509_(o, o, o + c, o + step, argb);
                    g.m_280509_(width - o - c, height - o - step, width - o, height - o, argb);
                }
            }
        }

        // Léger voile sur tout l'écran à l'entrée, qui s'efface.
        if (entry > 0.0F) {
            // Full-screen veil, starting at alpha 120 and fading quadratically over the entry
            // ticks.
            int alpha = (int) (entry * entry * 120.0F);
            if (alpha > 2) {
                g.m_280509_(0, 0, width, height, (alpha << 24) | (r << 16) | (green << 8) | b);
            }
        }
    }
}
