/*
 * Draws the cursed-energy overlay each frame from values held in ClientState, ClientTechnique,
 * ClientProgress and the config, and keeps no state of its own. render places the bar at a fixed
 * offset above the bottom centre of the screen. It paints the shadow, frame, track, fill, leading
 * edge and one-strike notch in that order, so each layer overdraws the one before. It then hands
 * the same origin to three helpers: the concentration window goes just above the bar, the
 * technique line higher up, and the charge tokens to the right. The energy value is drawn last,
 * beside the bar.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.client.ui.VoileUi;
import fr.veldelio.voile.progress.Technique;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The cursed-energy bar, styled to echo the vanilla XP bar: a long dark track,
 * a blue gradient fill, a notch at the cost of one strike, and a row of charge
 * tokens after the bar when the technique holds more than one charge.
 *
 * <p>The bar frame changes colour while the player is fluxed or awakened and
 * flashes with {@link GameFeel#barFlash()}. Above the bar sit the concentration
 * window and the equipped technique.</p>
 */
public class CursedEnergyHud implements IGuiOverlay {

    /**
     * Width and height of the bar in pixels; the frame, shadow, fill, notch and concentration
     * window are all measured against these.
     */
    private static final int BAR_W = 182;
    private static final int BAR_H = 5;

    // Colours.
    private static final int TRACK = 0xFF0B0A0F;
    private static final int FILL_TOP = 0xFF3C58A8;
    private static final int FILL_BOTTOM = 0xFF11162E;
    private static final int FRAME_IDLE = 0x66000000;
    private static final int FRAME_FLUX = 0xFF8A3468;
    private static final int FRAME_AWAKENED = 0xFFD4A93C;
    /**
     * The edge colours carry a zero alpha byte so render can OR a computed alpha into the top
     * eight bits.
     */
    private static final int EDGE_IDLE = 0x009FC0FF;
    private static final int EDGE_AWAKENED = 0x00D4A93C;
    private static final int NOTCH = 0x55EDE6D6;
    private static final int GROOVE = 0x66000000;
    private static final int SHEEN_IDLE = 0x707FA8E8;
    private static final int SHEEN_AWAKENED = 0x70F0D486;
    private static final int TEXT = 0x00A79FB0;
    private static final int WINDOW_PERFECT = 0xFFFFFFFF;
    private static final int WINDOW_OPEN = 0xFFD4A93C;
    private static final int DIM = 0xFF6E6779;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a local player, or when either of the other two conditions
        // holds.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91074_.m_5833_()) return;

        // Centred horizontally: on a 427-pixel-wide screen x = (427 - 182) / 2 = 122.
        int x = (screenWidth - BAR_W) / 2;
        int y = screenHeight - 62;

        // Flooring the maximum at 1 keeps the division defined when the synced maximum is zero,
        // and the ratio is clamped to 0..1 so an overfull value never draws past the track; for
        // example 50 of 200 gives 0.25 and fill = round(182 * 0.25) = 46 pixels.
        float max = Math.max(1.0f, ClientState.maxEnergy);
        float ratio = Mth.m_14036_(ClientState.displayed / max, 0.0f, 1.0f);
        int fill = Math.round(BAR_W * ratio);

        boolean awakening = ClientState.awakening > 0;
        // Awakening takes precedence over flux, and flux over the idle frame.
        int frame = awakening ? FRAME_AWAKENED : ClientState.flux ? FRAME_FLUX : FRAME_IDLE;
        float hit = GameFeel.barFlash();
        // The flash blends the frame colour toward a light tint, channel by channel including
        // alpha; values at or below 0.01 leave the frame untouched.
        if (hit > 0.01f) {
            frame = blend(frame, 0xFFEDE6D6, hit);
        }
        // Drawn in order: a soft shadow two pixels below the bar, then the frame one pixel larger
        // on each side, then the track over its inside, which leaves the frame showing only as a
        // one-pixel border.
        g.m_280509_(x - 1, y + BAR_H + 1, x + BAR_W + 1, y + BAR_H + 3, 0x50000000);
        g.m_280509_(x - 1, y - 1, x + BAR_W + 1, y + BAR_H + 1, frame);

        // The groove is a faint top inset.
        g.m_280509_(x, y, x + BAR_W, y + BAR_H, TRACK);
        g.m_280509_(x, y, x + BAR_W, y + 1, GROOVE);

        // Fill, sheen and leading edge are all skipped when the rounded fill is zero, so an empty
        // bar shows only the track.
        if (fill > 0) {
            g.m_280024_(x, y, x + fill, y + BAR_H, FILL_TOP, FILL_BOTTOM);
            g.m_280509_(x, y, x + fill, y + 1, awakening ? SHEEN_AWAKENED : SHEEN_IDLE);

            // The leading edge pulses with the player's tick count.
            float edge = 0.55f + 0.45f * Mth.m_14031_((mc.f_91074_.f_19797_ + partialTick) * 0.25f);
            // The sine keeps edge between 0.55 and 1.0, so the edge alpha runs from 140 to 255.
            int a = (int) (edge * 0xFF) & 0xFF;
            int colour = awakening ? EDGE_AWAKENED : EDGE_IDLE;
            // The edge occupies the last filled column, x + fill - 1.
            g.m_280509_(x + fill - 1, y, x + fill, y + BAR_H, (a << 24) | colour);
            // A fainter two-pixel glow past the edge, with alpha edge * 90 (49 to 90), is drawn
            // only while the bar is not full, and Math.min keeps it inside the track.
            if (fill < BAR_W) {
                g.m_280509_(x + fill, y, Math.min(x + BAR_W, x + fill + 2), y + BAR_H,
                        ((int) (edge * 0x5A) & 0xFF) << 24 | colour);
            }

            VoileUi.sweep(g, x, y, fill, BAR_H, 0xFFFFFF,
                    awakening ? 28.0f : 70.0f, awakening ? 0.34f : 0.16f);
        }

        // Notch marking the cost of one strike.
        float costRatio = (float) (VoileConfig.CFG.strikeCost.get() / max);
        // The notch sits at the strike cost's share of the same clamped maximum: a cost of 25 on a
        // maximum of 200 places it round(182 * 0.125) = 23 pixels in.
        int notch = Math.round(BAR_W * costRatio);
        // No notch is drawn when the cost rounds to zero or reaches the maximum, since it would
        // fall on or beyond an edge of the bar.
        if (notch > 0 && notch < BAR_W) {
            g.m_280509_(x + notch, y, x + notch + 1, y + BAR_H, NOTCH);
        }

        // The helpers draw after the bar and reuse its origin; none of them depends on another.
        renderConcentrationWindow(g, x, y);
        renderTechnique(g, mc, x, y);
        renderCharges(g, x, y);

        // The displayed energy is drawn five pixels right of the bar; the charge tokens start at
        // twenty, just past it.
        g.m_280056_(mc.f_91062_, String.valueOf(Mth.m_14143_(ClientState.displayed)),
                x + BAR_W + 5, y - 1, TEXT, true);
    }

    /**
     * The equipped technique, its cost, and — while on cooldown — a meter of
     * the cooldown's progress.
     */
    private static void renderTechnique(GuiGraphics g, Minecraft mc, int x, int y) {
        Technique technique = ClientProgress.get().getTechnique();
        // Returns before drawing anything when no technique is equipped.
        if (technique == Technique.NONE) return;
        // The line sits 16 pixels above the bar, clear of the concentration window at y - 5.
        int ty = y - 16;

        boolean cooling = ClientTechnique.onCooldown();
        // Armed means flux is on and the cooldown has ended; for the name colour, cooling (dim)
        // wins over armed (gold).
        boolean armed = ClientState.flux && !cooling;

        Component name = Component.m_237115_(technique.nameKey());
        g.m_280614_(mc.f_91062_, name, x, ty,
                cooling ? DIM : armed ? FRAME_AWAKENED : TEXT, true);

        // Name, cost and then meter or hint are laid out left to right by advancing a cursor by
        // each measured width plus a small gap.
        int cursor = x + mc.f_91062_.m_92852_(name) + 5;
        Component cost = Component.m_237113_("· " + technique.cost());
        g.m_280614_(mc.f_91062_, cost, cursor, ty, DIM, true);
        cursor += mc.f_91062_.m_92852_(cost) + 6;

        if (cooling) {
            int bw = 44;
            g.m_280509_(cursor - 1, ty + 1, cursor + bw + 1, ty + 8, GROOVE);
            g.m_280509_(cursor, ty + 2, cursor + bw, ty + 7, TRACK);
            g.m_280509_(cursor, ty + 2, cursor + bw, ty + 3, GROOVE);
            // The meter fills with the complement of progress(): a progress of 0.25 gives round(44
            // * 0.75) = 33 filled pixels.
            int done = Math.round(bw * (1.0f - ClientTechnique.progress()));
            if (done > 0) {
                g.m_280509_(cursor, ty + 2, cursor + done, ty + 7, 0xFF8A3468);
                g.m_280509_(cursor, ty + 2, cursor + done, ty + 3, 0x60EDE6D6);
            }
        } else if (armed) {
            // The hint appears only when armed and not cooling, in the slot the meter would use.
            g.m_280614_(mc.f_91062_, Component.m_237115_("voile.hud.technique_hint"),
                    cursor, ty, FRAME_AWAKENED, true);
        }
    }

    /** A row of small tokens after the bar: filled while charges remain. */
    private static void renderCharges(GuiGraphics g, int x, int y) {
        int max = ClientTechnique.maxCharges();
        // A technique with one charge or fewer gets no tokens.
        if (max <= 1) return;
        int left = ClientTechnique.charges();
        int cx = x + BAR_W + 20;
        for (int i = 0; i < max; i++) {
            // Tokens are 4 pixels wide on a 6-pixel stride; with 3 charges and 1 left, the first
            // is filled and the other two are outlines.
            int px = cx + i * 6;
            if (i < left) {
                // Available: a bright token with a dark rim.
                g.m_280509_(px - 1, y - 1, px + 5, y + BAR_H + 1, GROOVE);
                g.m_280509_(px, y, px + 4, y + BAR_H, FRAME_AWAKENED);
                g.m_280509_(px, y, px + 4, y + 1, 0x80FFFFFF);
            } else {
                // Spent: a hollow outline.
                g.m_280509_(px, y, px + 4, y + 1, DIM);
                g.m_280509_(px, y + BAR_H - 1, px + 4, y + BAR_H, DIM);
                g.m_280509_(px, y, px + 1, y + BAR_H, DIM);
                g.m_280509_(px + 3, y, px + 4, y + BAR_H, DIM);
            }
        }
    }

    /**
     * Interpolates each of the four 8-bit channels separately, alpha included, with amount clamped
     * to 0..1 so results stay in 0..255; blending alpha 0x66 toward 0xFF at 0.5 gives 102 + 153 *
     * 0.5 = 178.5, truncated to 178.
     */
    private static int blend(int from, int to, float amount) {
        float t = Math.max(0.0f, Math.min(1.0f, amount));
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            // Masking after the shift discards the sign bits that the arithmetic shift copies into
            // the alpha byte.
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            out |= ((int) (a + (b - a) * t)) << shift;
        }
        return out;
    }

    /** The concentration timing bar, drawn just above the energy bar. */
    private static void renderConcentrationWindow(GuiGraphics g, int x, int y) {
        // The window is shown only while ticks remain; windowTicks counts down from windowTotal,
        // which is floored at 1 for the division.
        if (ClientState.windowTicks <= 0) return;
        int total = Math.max(1, ClientState.windowTotal);
        int elapsed = total - ClientState.windowTicks;
        int perfect = VoileConfig.CFG.perfectWindow.get();
        // The perfect phase covers the first perfectWindow ticks after the window opens, measured
        // in elapsed ticks.
        boolean inPerfect = elapsed <= perfect;
        int ty = y - 5;
        int maxWidth = BAR_W;
        // The bar shrinks from the full 182 pixels toward a minimum of 1 while staying centred:
        // with total 40 and 10 ticks left, width = round(182 * 0.25) = 46 and tx = x + 68.
        int width = Math.max(1, Math.round(maxWidth * (ClientState.windowTicks / (float) total)));
        int tx = x + (maxWidth - width) / 2;
        g.m_280509_(x, ty, x + BAR_W, ty + 2, 0x40000000);
        if (inPerfect) {
            // During the perfect phase two faint halos, two and one pixels wider, are drawn under
            // the bright bar.
            g.m_280509_(tx - 2, ty - 1, tx + width + 2, ty + 3, 0x40FFFFFF);
            g.m_280509_(tx - 1, ty - 2, tx + width + 1, ty + 4, 0x22FFFFFF);
        }
        g.m_280509_(tx, ty, tx + width, ty + 2, inPerfect ? WINDOW_PERFECT : WINDOW_OPEN);
    }

}
