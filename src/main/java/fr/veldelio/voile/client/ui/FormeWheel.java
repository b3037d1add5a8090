package fr.veldelio.voile.client.ui;

import fr.veldelio.voile.client.ClientProgress;
import fr.veldelio.voile.client.Keycap;
import fr.veldelio.voile.client.VoileKeys;
import fr.veldelio.voile.network.PacketChooseForme;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Forme;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.sound.VoileSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Overlay wheel for choosing the forme of the current technique. Each forme is
 * a wedge, the worn one tinted with its colour; the technique name sits above
 * the rim and the worn forme's description and trade below it. A quick cycle
 * flashes the wheel briefly without opening it.
 */
public final class FormeWheel implements IGuiOverlay {

    /** Inner and outer radius of the wedges, in pixels. */
    private static final int INNER = 46;
    private static final int OUTER = 92;

    /** Frames the wedges take to swell in and melt out. */
    private static final int FADE = 4;

    /** How long the wheel stays readable after a pulse. */
    public static final int FLASH = 24;

    private static boolean open;
    private static int age;
    private static int fade;
    /** Ticks left of a pulse, during which the closed wheel stays fully visible. */
    private static int flash;

    public static void open() {
        // Calling open while already open does nothing, so age is not restarted. Opening cancels
        // any flash but keeps fade, so the wedges swell from wherever they were.
        if (!open) {
            open = true;
            age = 0;
            flash = 0;
        }
    }

    public static void close() {
        // fade is left as is, so tick melts the wheel out one step per tick.
        open = false;
    }

    public static boolean isOpen() {
        return open;
    }

    /** Advances the open, flash and fade state by one tick. */
    public static void tick() {
        // fade stays within 0..FADE. It climbs to 4 while open, is pinned at 4 during a flash, and
        // otherwise drops, reaching 0 four ticks after close.
        if (open) {
            age++;
            fade = Math.min(FADE, fade + 1);
        } else if (flash > 0) {
            flash--;
            fade = FADE;
        } else {
            fade = Math.max(0, fade - 1);
        }
    }

    /** Drop all state. */
    public static void reset() {
        open = false;
        age = 0;
        fade = 0;
        flash = 0;
    }

    /**
     * Show the wheel for a moment without opening it, so the newly chosen
     * forme is named before it melts away.
     */
    public static void pulse() {
        flash = FLASH;
        // Jumps straight to full instead of swelling in.
        fade = FADE;
    }

    /** Rolling over the open wheel picks the neighbouring forme; true if applied. */
    public static boolean scroll(double delta) {
        if (!open || delta == 0) {
            return false;
        }
        // Rolling forward (positive delta) steps back one forme, and rolling back steps forward.
        return apply(delta > 0 ? -1 : 1);
    }

    /** Step to the next forme; when the wheel is closed, pulse it to show the choice. */
    public static boolean cycle() {
        boolean done = apply(1);
        // With the wheel open no pulse is needed, since it is already showing.
        if (done && !open) {
            pulse();
        }
        return done;
    }

    private static boolean apply(int step) {
        var progress = ClientProgress.get();
        Technique technique = progress.getTechnique();
        Forme[] formes = technique.formes();
        // Checked before any indexing; NONE or an empty set of formes changes nothing.
        if (technique == Technique.NONE || formes.length == 0) {
            return false;
        }
        int index = indexOf(formes, technique.forme(progress.getForme()));
        // floorMod keeps a step back from the first forme in range: index 0, step -1 and 3 formes
        // give 2.
        Forme chosen = formes[Math.floorMod(index + step, formes.length)];
        // The local choice is set first, so the wheel shows it before the server answers.
        progress.setForme(chosen);
        VoileNetwork.toServer(new PacketChooseForme(chosen));

        Minecraft mc = Minecraft.m_91087_();
        // The click sound is skipped when mc.f_91074_ is null; the choice still applies.
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5496_(VoileSounds.UI_CLICK.get(), 0.5f, 1.2f);
        }
        return true;
    }

    private static int indexOf(Forme[] formes, Forme forme) {
        for (int i = 0; i < formes.length; i++) {
            if (formes[i] == forme) {
                return i;
            }
        }
        // A forme that is not found counts as the first, so a step of 1 from it picks formes[1].
        return 0;
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics gfx, float partialTick, int sw, int sh) {
        if (fade <= 0) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        var progress = ClientProgress.get();
        Technique technique = progress.getTechnique();
        Forme[] formes = technique.formes();
        if (technique == Technique.NONE || formes.length == 0) {
            return;
        }
        Forme current = technique.forme(progress.getForme());

        boolean holding = open || flash > 0;
        // While holding, alpha is simply fade / FADE. While melting out, partialTick smooths the
        // drop between ticks: fade 2 with partialTick 0.5 gives 1.5 / 4 = 0.375.
        float alpha = Mth.m_14036_((fade - (holding ? 0 : partialTick)) / (float) FADE, 0f, 1f);
        int cx = sw / 2;
        int cy = sh / 2;

        int n = formes.length;
        double arc = Math.PI * 2.0 / n;
        // Wedge 0 is centred at the top; the others follow clockwise.
        double half = arc / 2.0;
        // With 4 formes, arc is π/2 and wedge 0 spans -3π/4 to -π/4, centred straight up because
        // screen y grows downward.
        double start = -Math.PI / 2.0 - half;
        // Radii shrink to 70 % at alpha 0; at alpha 0.5, inner is 39 and outer is 78.
        int inner = (int) (INNER * (0.7f + 0.3f * alpha));
        int outer = (int) (OUTER * (0.7f + 0.3f * alpha));

        for (int i = 0; i < n; i++) {
            Forme forme = formes[i];
            boolean isCurrent = forme == current;
            double a0 = start + i * arc + 0.04; // hair of a gap, wedges never touch
            double a1 = start + (i + 1) * arc - 0.04;
            int tint = isCurrent
                    ? VoileUi.mix(0xFF1F1B2A, VoileUi.opaque(forme.colour()), 0.55f)
                    : 0xFF0E0C14;
            VoileUi.arc(gfx, cx, cy, inner, outer, a0, a1, VoileUi.alpha(tint, alpha));
            if (isCurrent) {
                VoileUi.arc(gfx, cx, cy, outer - 2, outer, a0, a1,
                        VoileUi.alpha(VoileUi.opaque(forme.colour()), alpha));
            }
            double mid = (a0 + a1) * 0.5;
            // The label sits halfway between the inner and outer rims, at the wedge's middle
            // angle.
            int lx = cx + (int) (Math.cos(mid) * (inner + outer) * 0.5);
            int ly = cy + (int) (Math.sin(mid) * (inner + outer) * 0.5);
            gfx.m_280653_(mc.f_91062_, Component.m_237115_(forme.nameKey()),
                    lx, ly - 4, VoileUi.alpha(isCurrent ? 0xFFEDE6D6 : 0xFFA79FB0, alpha));
        }

        // Hub disc, then the technique name above and the forme's description,
        // trade and key hint below.
        VoileUi.disc(gfx, cx, cy, inner - 4, VoileUi.alpha(0xFF0B0A0F, alpha * 0.88f));
        gfx.m_280653_(mc.f_91062_, Component.m_237115_(technique.nameKey()),
                cx, cy - outer - 16,
                VoileUi.alpha(VoileUi.opaque(technique.colour()), alpha));
        gfx.m_280653_(mc.f_91062_, Component.m_237115_(current.descKey()),
                cx, cy + outer + 10, VoileUi.alpha(0xFFA79FB0, alpha));
        gfx.m_280653_(mc.f_91062_, trade(current),
                cx, cy + outer + 22, VoileUi.alpha(0xFFEDE6D6, alpha));
        gfx.m_280653_(mc.f_91062_,
                Component.m_237110_("voile.forme.hint",
                        Keycap.label(VoileKeys.FORME)),
                cx, cy + outer + 36, VoileUi.alpha(0xFF6E6779, alpha));
    }

    private static Component trade(Forme forme) {
        return Component.m_237110_("voile.forme.trade",
                percent(forme.rangeFactor()), percent(forme.powerFactor()),
                percent(forme.costFactor()), percent(forme.cooldownFactor()));
    }

    private static String percent(float factor) {
        // A factor of 1.25 gives "+25%" and 0.8 gives "-20%", where the minus comes from the
        // number itself. Anything that rounds to 0, such as 1.004, gives "=".
        int pct = Math.round((factor - 1f) * 100f);
        if (pct == 0) {
            return "=";
        }
        return (pct > 0 ? "+" : "") + pct + "%";
    }
}
