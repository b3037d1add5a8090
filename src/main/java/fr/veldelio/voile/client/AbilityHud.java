package fr.veldelio.voile.client;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.client.ui.FormeWheel;
import fr.veldelio.voile.client.ui.VoileUi;
import fr.veldelio.voile.progress.Forme;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.skill.Skills;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The persistent bottom-centre kit: the chosen forme's name, then one slot per bought ability.
 *
 * <p>An ability not bought doesn't appear. Ready reads bright with a slow pulse; on cooldown the
 * slot fills back up and counts the seconds. The forme's name is hidden while the wheel is open.
 */
public class AbilityHud implements IGuiOverlay {

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        // When any of these holds the overlay draws nothing at all, the domain wash and hit-marker
        // included.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91074_.m_5833_()) return;

        // The domain's wash reads regardless of what's equipped.
        domainVignette(g, screenWidth, screenHeight, partialTick);
        // The hit-marker is likewise about a moment, not a kit.
        hitMarker(g, screenWidth, screenHeight, partialTick);

        // Drawn after the wash and the marker, so the name and the slots paint over them.
        forme(g, mc, screenWidth, screenHeight);
        pips(g, mc, screenWidth, screenHeight, partialTick);
    }

    /**
     * Side of a square slot in pixels. The row layout, the cooldown fill height and the glyph
     * centre all follow from it.
     */
    private static final int PIP = 22;

    /** Which glyph a pip draws. */
    private enum Shape {
        DIAMOND, // domain
        STAR,    // maximum
        CROSS,   // reverse curse, idle
        PULSE    // reverse curse, while reversing
    }

    /** The forme's name just above the kit — nothing when no technique is chosen. */
    private static void forme(GuiGraphics g, Minecraft mc, int w, int h) {
        IVoileProgress data = ClientProgress.get();
        Technique tech = data.getTechnique();
        if (tech == Technique.NONE || FormeWheel.isOpen()) return;
        Forme forme = tech.forme(data.getForme());
        Component name = Component.m_237115_(forme.nameKey());
        int colour = VoileUi.alpha(VoileUi.opaque(forme.colour()), 0.60F);
        // Centred on the screen, 12 pixels above the slot row, which sits at h - 86.
        g.m_280653_(mc.f_91062_, name, w / 2, h - 98, colour);
    }

    /** The kit, one lit slot per held ability — domain, then maximum, then reverse curse. */
    private static void pips(GuiGraphics g, Minecraft mc, int w, int h, float partialTick) {
        IVoileProgress data = ClientProgress.get();

        boolean domain = Skills.hasDomain(data);
        boolean maximum = Skills.hasMaximum(data);
        boolean reverse = Skills.reverseCurse(data);

        // Only held abilities take a slot, so the row shrinks and re-centres. Returning early with
        // none also keeps total from going to -4.
        int count = (domain ? 1 : 0) + (maximum ? 1 : 0) + (reverse ? 1 : 0);
        if (count == 0) return;

        int gap = 4;
        // Example: three slots give 3 * 22 + 2 * 4 = 74 pixels, so on a 480-wide screen the row
        // starts at x = 203.
        int total = count * PIP + (count - 1) * gap;
        int x = (w - total) / 2;
        int y = h - 86; // above the hotbar and the status bars

        Technique tech = data.getTechnique();
        int accent = VoileUi.opaque(tech.colour());

        if (domain) {
            pip(g, mc, x, y, "X", accent, ClientAbilities.domainProgress(), ClientAbilities.domainSeconds(),
                    ClientAbilities.domainReady(), partialTick, Shape.DIAMOND);
            // Advance only past a slot that was drawn, so the order stays domain, maximum, reverse
            // curse with no holes.
            x += PIP + gap;
        }
        if (maximum) {
            pip(g, mc, x, y, "C", 0xFFD4A93C, ClientAbilities.maximumProgress(), ClientAbilities.maximumSeconds(),
                    ClientAbilities.maximumReady(), partialTick, Shape.STAR);
            x += PIP + gap;
        }
        if (reverse) {
            // No cooldown: ready while not reversing, and drawn as a pulse while it is.
            pip(g, mc, x, y, "H", 0xFFC4383F, 0, 0,
                    !ClientAbilities.isReversing(), partialTick,
                    ClientAbilities.isReversing() ? Shape.PULSE : Shape.CROSS);
        }
    }

    /** The hit-marker: four small diagonal ticks just off-centre that fade out. */
    private static void hitMarker(GuiGraphics g, int w, int h, float partialTick) {
        if (!GameFeel.hasMarker()) return;
        float a = GameFeel.markerFade(partialTick);
        boolean heavy = GameFeel.markerHeavy();
        int colour = VoileUi.alpha(heavy ? 0xFFC4383F : 0xFFEDE6D6, a);
        // Offsets run from gap to gap + len - 1. A light hit uses 4 to 6 and a heavy one 5 to 9,
        // one pixel per corner at each offset.
        int cx = w / 2, cy = h / 2, gap = heavy ? 5 : 4, len = heavy ? 5 : 3;
        for (int i = 0; i < len; i++) {
            int o = gap + i;
            g.m_280509_(cx - o - 1, cy - o - 1, cx - o, cy - o, colour); // top-left
            g.m_280509_(cx + o, cy - o - 1, cx + o + 1, cy - o, colour); // top-right
            g.m_280509_(cx - o - 1, cy + o, cx - o, cy + o + 1, colour); // bottom-left
            g.m_280509_(cx + o, cy + o, cx + o + 1, cy + o + 1, colour); // bottom-right
        }
    }

    /** The domain made visible: a band of the technique's colour held at the screen edges while
     *  you're inside, fading as the last second runs out. */
    private static void domainVignette(GuiGraphics g, int w, int h, float partialTick) {
        if (!ClientAbilities.inDomain()) return;
        int ticks = ClientAbilities.domainTicksLeft();
        // Full strength until the last 20 ticks, then linear: 10 ticks left gives life 0.5.
        float life = Mth.m_14036_(ticks / 20F, 0F, 1F);
        // Alpha is stripped so a computed alpha byte can be ORed in. Left with no alpha byte, fade
        // is the same hue fully transparent.
        int colour = VoileUi.opaque(ClientProgress.get().getTechnique().colour()) & 0x00FFFFFF;

        // Top and bottom bands eased from colour to transparent by gradients.
        float peak = 0.42F * life;
        // Example: peak 0.42 gives an alpha byte of 107, and at life 0.5 it gives 53. The byte
        // stays under 128, so the shift never sets the sign bit.
        int deep = ((int) (peak * 255) << 24) | colour;
        int fade = colour;
        // At least 28 pixels. A 240-tall screen gives 48, split below into eight 6-pixel strips.
        int band = Math.max(28, h / 5);
        g.m_280024_(0, 0, w, band, deep, fade);
        // The ends are swapped so the deep edge sits at the screen bottom.
        g.m_280024_(0, h - band, w, h, fade, deep);

        // The sides, eased in stepped strips that weaken toward the centre.
        int steps = 8;
        for (int i = 0; i < steps; i++) {
            // Strength falls with the square of f: strip 0 is at full peak and strip 7 at about
            // 1.6% of it.
            float f = 1F - (float) i / steps;
            // band is at least 28, so each strip is at least 3 pixels wide.
            int stripe = band / steps;
            int a = VoileUi.alpha(colour, peak * f * f);
            g.m_280509_(i * stripe, 0, (i + 1) * stripe, h, a);
            g.m_280509_(w - (i + 1) * stripe, 0, w - i * stripe, h, a);
        }
    }

    /**
     * Draws one slot at (x, y). A progress above 0 means cooling down. ready picks the bright rim,
     * the glow and the ring, and seconds feeds the countdown.
     */
    private static void pip(GuiGraphics g, Minecraft mc, int x, int y, String key, int colour,
                            float progress, int seconds, boolean ready, float partialTick, Shape shape) {
        // A lower-right shadow under the block, then a gradient face.
        g.m_280509_(x, y + PIP, x + PIP + 1, y + PIP + 2, 0x50000000);
        g.m_280509_(x + PIP, y + 1, x + PIP + 2, y + PIP, 0x50000000);
        g.m_280024_(x, y, x + PIP, y + PIP, 0xC0131119, 0xD00B0A0F);

        if (progress > 0F) {
            // On cooldown: the face fills from the bottom as the cooldown runs out, with a brighter
            // line at the charge edge.
            int fill = Math.round(PIP * (1F - progress));
            // Example: progress 0.25 gives fill = round(16.5) = 17 of the 22 pixels.
            g.m_280509_(x, y + PIP - fill, x + PIP, y + PIP, VoileUi.alpha(colour, 0.22F));
            // The edge line is drawn only while partly filled, so it never lands on the top or
            // bottom rim.
            if (fill > 0 && fill < PIP) g.m_280509_(x, y + PIP - fill, x + PIP, y + PIP - fill + 1, VoileUi.alpha(colour, 0.55F));
        } else {
            // Not cooling down: a faint wash of the colour over the whole face.
            g.m_280509_(x + 1, y + 1, x + PIP - 1, y + PIP - 1, VoileUi.alpha(colour, 0.14F));
        }

        // The rim — dark when not ready, pulsing toward a warm white when ready.
        float pulse = VoileUi.pulse((mc.f_91074_ == null ? 0 : mc.f_91074_.f_19797_) + partialTick, 0.14F);
        // A slot that isn't ready keeps a fixed dark rim with no pulse.
        int edge = ready ? VoileUi.mix(colour, 0xFFEDE6D6, 0.35F * pulse) : 0xFF3A3543;
        VoileUi.bevel(g, x, y, PIP, PIP);
        VoileUi.frame(g, x, y, PIP, PIP, edge);

        // The glyph, dimmed while not ready.
        int cx = x + PIP / 2, cy = y + PIP / 2 - 1;
        int glyph = ready ? colour : VoileUi.alpha(colour, 0.35F);
        if (ready) {
            VoileUi.glow(g, cx, cy, 6, colour, 0.55F + 0.45F * pulse);
            // A slow expanding ring around a ready glyph.
            float expand = (VoileUi.now() % 36F) / 36F;
            // The radius grows from 4 to 10 over each 36-unit cycle while the ring fades from 0.42
            // alpha to nothing.
            int ring = Math.round(4F + 6F * expand);
            VoileUi.ring(g, cx, cy, ring, 1, VoileUi.alpha(colour, 0.42F * (1F - expand)));
        }
        switch (shape) {
            case DIAMOND -> VoileUi.diamond(g, cx, cy, 5, glyph);
            case STAR -> {
                // Two long crossed strokes.
                g.m_280509_(cx - 1, cy - 6, cx + 2, cy + 7, glyph);
                g.m_280509_(cx - 6, cy - 1, cx + 7, cy + 2, glyph);
            }
            case CROSS -> {
                // A slightly shorter cross.
                g.m_280509_(cx - 1, cy - 5, cx + 2, cy + 6, glyph);
                g.m_280509_(cx - 5, cy - 1, cx + 6, cy + 2, glyph);
            }
            case PULSE -> VoileUi.disc(g, cx, cy, Math.round(3F + 2F * pulse), glyph);
        }

        // The key letter shows when ready or when not cooling down. The countdown replaces it only
        // while cooling down with seconds left, and a not-ready slot at 0 seconds shows neither.
        if (ready || progress <= 0F) {
            g.m_280056_(mc.f_91062_, key, x + PIP - 6, y + PIP - 8, VoileUi.alpha(0xFFEDE6D6, 0.55F), false);
        } else if (seconds > 0) {
            // Whole minutes from 60 on, truncated: 125 seconds reads 2m and 45 reads 45s.
            String txt = seconds >= 60 ? (seconds / 60) + "m" : seconds + "s";
            // Centred horizontally by the text's measured width.
            g.m_280056_(mc.f_91062_, txt, x + (PIP - mc.f_91062_.m_92895_(txt)) / 2, y + PIP - 9, 0xFFA79FB0, true);
        }
    }
}
