package fr.veldelio.voile.client.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Coordinated drawing primitives shared by the mod's screens.
 *
 * <p>Shapes, colours and layered lighting live in this one place so that
 * every widget uses the same palette and visual vocabulary.</p>
 *
 * <p>All angles are in radians; colours are ARGB.</p>
 */
public final class VoileUi {
    /** Shared ARGB palette. */
    public static final int INK = 0xF20B0A0F;
    /**
     * Opaque counterpart of INK. mix() darkens toward it without picking up INK's transparency.
     */
    public static final int INK_SOLID = 0xFF0B0A0F;
    public static final int PANEL = 0xFF131119;
    public static final int PANEL_HI = 0xFF1F1B2A;
    public static final int PANEL_LO = 0xFF0E0C14;
    public static final int LINE = 0x2AEDE6D6;
    public static final int LINE_STRONG = 0x55EDE6D6;
    public static final int GOLD = 0xFFD4A93C;
    public static final int BONE = 0xFFEDE6D6;
    public static final int MUTED = 0xFFA79FB0;
    public static final int DIM = 0xFF6E6779;
    public static final int DARK = 0xFF3A3543;
    public static final int VIOLET = 0xFF8A3468;
    public static final int BLOOD = 0xFFC4383F;
    public static final int TRACK = 0xFF1A1723;

    /** Ticks a travelling highlight takes to cross the track. */
    public static final float SWEEP = 70.0F;

    /**
     * Static helpers only; never instantiated.
     */
    private VoileUi() {
    }

    // --- colour maths --------------------------------------------------

    /** Replaces the alpha of an ARGB colour with {@code a} in [0,1]. */
    public static int alpha(final int argb, final float a) {
        // The product is truncated: 0.5 gives 127 (0x7F). Any alpha already in argb is discarded,
        // not multiplied.
        final var value = (int) (Mth.m_14036_(a, 0.0F, 1.0F) * 255.0F) & 0xFF;
        return (value << 24) | (argb & 0xFFFFFF);
    }

    /** Linear blend of two ARGB colours. */
    public static int mix(final int a, final int b, final float t) {
        final float c = Mth.m_14036_(t, 0.0F, 1.0F);
        var out = 0;
        for (var shift = 0; shift < 32; shift += 8) {
            final var ca = (a >> shift) & 0xFF;
            final var cb = (b >> shift) & 0xFF;
            // All four bytes, alpha included, are blended. Each blended channel stays within
            // 0..255, so it cannot spill into its neighbour. A 0x00 to 0xFF blend at 0.5 gives
            // 0x7F.
            out |= ((int) (ca + (cb - ca) * c)) << shift;
        }
        return out;
    }

    /** Opaque ARGB from an RGB triple. */
    public static int opaque(final int rgb) {
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

    // --- structure -----------------------------------------------------

    /**
     * A faintly-lit panel: soft drop shadow, vertical fill gradient, top
     * highlight and shadowed base — enough volume to read as an object
     * rather than a flat rectangle.
     *
     * @param accent a strip of rim colour along the panel's top edge.
     */
    public static void panel(final GuiGraphics g, final int x, final int y, final int w, final int h, final int accent) {
        // Order matters: the shadow first so the fill covers its inside, and the accent last so it
        // overdraws the frame's top line.
        shadow(g, x, y, w, h);
        g.m_280024_(x, y, x + w, y + h, PANEL, PANEL_LO);
        bevel(g, x, y, w, h);
        frame(g, x, y, w, h, LINE);
        g.m_280509_(x, y, x + w, y + 1, accent);
    }

    /** Soft layered drop shadow beneath a rectangle. */
    public static void shadow(final GuiGraphics g, final int x, final int y, final int w, final int h) {
        for (var i = 3; i >= 1; i--) {
            // Alpha is 0x0A, 0x12, 0x1A for i = 3, 2, 1, so the outermost ring is faintest. The +1
            // on y pushes the shadow one pixel down.
            final var a = 0x22 - i * 0x08;
            frameFilled(g, x - i, y - i + 1, w + i * 2, h + i * 2, a << 24);
        }
    }

    /** Top highlight + bottom shade giving a panel its vertical volume. */
    public static void bevel(final GuiGraphics g, final int x, final int y, final int w, final int h) {
        final var light = alpha(BONE, 0.07F);
        final var dark = alpha(0x000000, 0.30F);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, light);
        g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, light);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, dark);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, dark);
    }

    /** Bright L-brackets at every corner — the interface's signature mark. */
    public static void corners(final GuiGraphics g, final int x, final int y, final int w, final int h, final int len, final int colour) {
        g.m_280509_(x + 1, y + 1, x + 1 + len, y + 2, colour);
        g.m_280509_(x + 1, y + 1, x + 2, y + 1 + len, colour);
        g.m_280509_(x + w - 1 - len, y + 1, x + w - 1, y + 2, colour);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + 1 + len, colour);
        g.m_280509_(x + 1, y + h - 2, x + 1 + len, y + h - 1, colour);
        g.m_280509_(x + 1, y + h - 1 - len, x + 2, y + h - 1, colour);
        g.m_280509_(x + w - 1 - len, y + h - 2, x + w - 1, y + h - 1, colour);
        g.m_280509_(x + w - 2, y + h - 1 - len, x + w - 1, y + h - 1, colour);
    }

    /** Vignette: darkens a band along all four edges of a region. */
    public static void vignette(final GuiGraphics g, final int x, final int y, final int w, final int h, final int depth) {
        final var edge = alpha(0x000000, 0.32F);
        final var none = 0x00000000;
        g.m_280024_(x, y, x + w, y + depth, edge, none);
        g.m_280024_(x, y + h - depth, x + w, y + h, none, edge);
        for (var i = 0; i < depth; i++) {
            // Alpha falls linearly per column: depth 4 gives 0.32, 0.24, 0.16, 0.08. The top and
            // bottom bands overlap these columns at the corners, where the darkening adds up.
            final var a = alpha(0x000000, 0.32F * (1.0F - (float) i / depth));
            g.m_280509_(x + i, y, x + i + 1, y + h, a);
            g.m_280509_(x + w - i - 1, y, x + w - i, y + h, a);
        }
    }

    /** Horizontal rule that fades to nothing at both ends. */
    public static void separator(final GuiGraphics g, final int x, final int y, final int w, final int colour) {
        // Example: w 30 gives fade 10; from w 42 upward fade stays at 14.
        final var fade = Math.min(14, w / 3);
        g.m_280509_(x + fade, y, x + w - fade, y + 1, colour);
        for (var i = 0; i < fade; i++) {
            // Scales the colour's own alpha by i / fade, so the outermost pixel is fully
            // transparent. For LINE (alpha 42) at i 5 of 10, the alpha is 21.
            final var a = alpha(colour, (colour >>> 24) / 255.0F * ((float) i / fade));
            g.m_280509_(x + i, y, x + i + 1, y + 1, a);
            g.m_280509_(x + w - i - 1, y, x + w - i, y + 1, a);
        }
    }

    /** Sparse horizontal scanlines — a quiet nod to an augmented display. */
    public static void scanlines(final GuiGraphics g, final int x, final int y, final int w, final int h, final float strength) {
        final var colour = alpha(0x000000, strength);
        for (var i = 0; i < h; i += 2) {
            g.m_280509_(x, y + i, x + w, y + i + 1, colour);
        }
    }

    /** Rectangle outline whose sides don't overlap at the corners. */
    private static void frameFilled(final GuiGraphics g, final int x, final int y, final int w, final int h, final int colour) {
        g.m_280509_(x, y, x + w, y + 1, colour);
        g.m_280509_(x, y + h - 1, x + w, y + h, colour);
        // Sides stop one pixel short of the top and bottom rows. A translucent colour then never
        // doubles up at the corners.
        g.m_280509_(x, y + 1, x + 1, y + h - 1, colour);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, colour);
    }

    /** A flat filled rectangle with a thin frame. */
    public static void panelFlat(final GuiGraphics g, final int x, final int y, final int w, final int h, final int fill) {
        g.m_280509_(x, y, x + w, y + h, fill);
        frame(g, x, y, w, h, LINE);
    }

    /** One-pixel rectangle outline. */
    public static void frame(final GuiGraphics g, final int x, final int y, final int w, final int h, final int colour) {
        g.m_280509_(x, y, x + w, y + 1, colour);
        g.m_280509_(x, y + h - 1, x + w, y + h, colour);
        g.m_280509_(x, y, x + 1, y + h, colour);
        g.m_280509_(x + w - 1, y, x + w, y + h, colour);
    }

    // --- gauges --------------------------------------------------------

    /**
     * A gauge: a recessed track, a vertically-shaded fill in
     * {@code colour} with a bright leading edge, and a soft highlight sweep.
     */
    public static void bar(final GuiGraphics g, final int x, final int y, final int w, final int h, final float ratio, final int colour) {
        final var progress = Mth.m_14036_(ratio, 0.0F, 1.0F);
        // Track: recessed, with a top shadow.
        g.m_280509_(x, y, x + w, y + h, TRACK);
        g.m_280509_(x, y, x + w, y + 1, alpha(0x000000, 0.45F));

        // Example: w 50 at ratio 0.37 gives round(18.5) = 19 filled columns. At zero fill the
        // highlight, edge and sweep are all skipped, but the frame is still drawn.
        final var fill = Math.round(w * progress);
        if (fill <= 0) {
            frame(g, x - 1, y - 1, w + 2, h + 2, LINE);
            return;
        }

        // Fill: shaded from top to bottom.
        g.m_280024_(x, y, x + fill, y + h, colour, mix(colour, INK_SOLID, 0.55F));
        // Highlight along the top edge.
        if (h > 2) {
            g.m_280509_(x, y, x + fill, y + 1, alpha(mix(colour, BONE, 0.55F), 0.55F));
        }
        // Bright leading edge + soft glow beyond it.
        g.m_280509_(x + fill - 1, y, x + fill, y + h, alpha(BONE, 0.70F));
        // The glow is limited to the track. When fill is w - 1, the second strip has zero width.
        if (fill < w) {
            g.m_280509_(x + fill, y, x + Math.min(w, fill + 1), y + h, alpha(colour, 0.34F));
            g.m_280509_(x + fill + 1, y, x + Math.min(w, fill + 3), y + h, alpha(colour, 0.14F));
        }
        // Travelling highlight, like light running along a blade.
        sweep(g, x, y, fill, h, BONE, SWEEP, 0.16F);
        // The frame sits one pixel outside the bar so it never covers the track or fill.
        frame(g, x - 1, y - 1, w + 2, h + 2, LINE);
    }

    // --- shapes --------------------------------------------------------

    /** Filled circle spanned one pixel per scanline. */
    public static void disc(final GuiGraphics g, final int cx, final int cy, final int r, final int colour) {
        for (var dy = -r; dy <= r; dy++) {
            // dx is the truncated square root. For r 3, rows are 7, 5, 5 and 1 pixels wide from
            // the centre outward, mirrored above and below. A negative r draws nothing.
            final var dx = (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            g.m_280509_(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, colour);
        }
    }

    /** Ring outline between {@code r - thickness} and {@code r}. */
    public static void ring(final GuiGraphics g, final int cx, final int cy, final int r, final int thickness, final int colour) {
        final var inner = Math.max(0, r - thickness);
        for (var dy = -r; dy <= r; dy++) {
            final var outX = (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            // Rows outside the inner radius are drawn solid. Other rows get two spans that leave
            // the inner core open. Example: r 5, thickness 2 gives inner 3; at dy 0 the spans
            // cover cx-5..cx-4 and cx+4..cx+5.
            final var inX = Math.abs(dy) <= inner ? (int) Math.sqrt(Math.max(0, inner * inner - dy * dy)) : -1;
            if (inX < 0) {
                g.m_280509_(cx - outX, cy + dy, cx + outX + 1, cy + dy + 1, colour);
            } else {
                g.m_280509_(cx - outX, cy + dy, cx - inX, cy + dy + 1, colour);
                g.m_280509_(cx + inX + 1, cy + dy, cx + outX + 1, cy + dy + 1, colour);
            }
        }
    }

    /** Arc stroked between {@code inner} and {@code outer} radii. */
    public static void arc(final GuiGraphics g, final int cx, final int cy, final int inner, final int outer, final double from, final double to, final int colour) {
        for (var r = inner; r <= outer; r += 2) {
            // Rings are stepped 2 apart and each dot is 3x3, so neighbouring rings overlap. The
            // step count is about half the arc length, at least 8. Example: a full turn at r 20
            // gives 62 steps, roughly one dot every 2 pixels.
            final var steps = Math.max(8, (int) ((to - from) * r * 0.5));
            for (var i = 0; i <= steps; i++) {
                final var a = from + (to - from) * i / steps;
                final var x = cx + (int) Math.round(Math.cos(a) * r);
                final var y = cy + (int) Math.round(Math.sin(a) * r);
                g.m_280509_(x - 1, y - 1, x + 2, y + 2, colour);
            }
        }
    }

    /** Filled rhombus spanned one pixel per scanline. */
    public static void diamond(final GuiGraphics g, final int cx, final int cy, final int r, final int colour) {
        for (var dy = -r; dy <= r; dy++) {
            final var dx = r - Math.abs(dy);
            g.m_280509_(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, colour);
        }
    }

    /** Diamond of radius {@code r} with the inner diamond of radius {@code r - thickness} left open. */
    public static void diamondRing(final GuiGraphics g, final int cx, final int cy, final int r, final int thickness, final int colour) {
        final var inner = Math.max(0, r - thickness);
        for (var dy = -r; dy <= r; dy++) {
            final var outX = r - Math.abs(dy);
            final var inX = thickness < r && Math.abs(dy) <= inner ? inner - Math.abs(dy) : -1;
            if (inX < 0) {
                g.m_280509_(cx - outX, cy + dy, cx + outX + 1, cy + dy + 1, colour);
            } else {
                g.m_280509_(cx - outX, cy + dy, cx - inX, cy + dy + 1, colour);
                g.m_280509_(cx + inX + 1, cy + dy, cx + outX + 1, cy + dy + 1, colour);
            }
        }
    }

    /** Soft radial glow: layered filled discs with falling alpha. */
    public static void glow(final GuiGraphics g, final int cx, final int cy, final int r, final int colour, final float strength) {
        for (var i = 3; i >= 1; i--) {
            // Largest disc first: radius r + 9 at strength * 0.043, up to r + 3 at strength *
            // 0.13. The overlaps accumulate toward the centre.
            final var a = strength * (0.13F / i);
            disc(g, cx, cy, r + i * 3, alpha(colour, a));
        }
    }

    // --- connectors ----------------------------------------------------

    /** Solid line (Bresenham) from {@code (x1,y1)} to {@code (x2,y2)}, capped at 4096 steps. */
    public static void line(final GuiGraphics g, int x1, int y1, final int x2, final int y2, final int colour, final int thickness) {
        final var dx = Math.abs(x2 - x1);
        final var dy = Math.abs(y2 - y1);
        final var sx = x1 < x2 ? 1 : -1;
        final var sy = y1 < y2 ? 1 : -1;
        var err = dx - dy;
        // At most 4096 points are plotted, so a line longer than that stops short of (x2, y2).
        // Each point is a thickness-sized square anchored at its top-left corner, not centred on
        // the line.
        for (int guard = 0; guard++ < 4096; ) {
            g.m_280509_(x1, y1, x1 + thickness, y1 + thickness, colour);
            if (x1 == x2 && y1 == y2) {
                return;
            }
            // e2 is twice the error term. The two tests are independent, so a diagonal step can
            // move x and y in the same iteration.
            final var e2 = err << 1;
            if (e2 > -dy) {
                err -= dy;
                x1 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y1 += sy;
            }
        }
    }

    /** Orthogonal (elbow) connector: down, across, down — readable, no diagonals. */
    public static void elbow(final GuiGraphics g, final int x1, final int y1, final int x2, final int y2, final int colour, final int thickness) {
        // Integer division truncates toward zero: (3 + 8) / 2 = 5.
        final var midY = (y1 + y2) / 2;
        vSeg(g, x1, y1, midY, colour, thickness);
        hSeg(g, midY, x1, x2, colour, thickness);
        vSeg(g, x2, midY, y2, colour, thickness);
    }

    private static void vSeg(final GuiGraphics g, final int x, final int y1, final int y2, final int colour, final int t) {
        // t / 2 centres the stroke: t 3 covers x-1..x+1, and t 2 covers x-1..x, leaning left. The
        // +1 keeps both endpoints inside.
        g.m_280509_(x - t / 2, Math.min(y1, y2), x - t / 2 + t, Math.max(y1, y2) + 1, colour);
    }

    private static void hSeg(final GuiGraphics g, final int y, final int x1, final int x2, final int colour, final int t) {
        g.m_280509_(Math.min(x1, x2), y - t / 2, Math.max(x1, x2) + 1, y - t / 2 + t, colour);
    }

    /** A bright pixel travelling along an elbow connector ({@code phase} 0..1). */
    public static void spark(final GuiGraphics g, final int x1, final int y1, final int x2, final int y2, final float phase, final int colour) {
        final var midY = (y1 + y2) / 2;
        final var a = Math.abs(midY - y1);
        final var b = Math.abs(x2 - x1);
        final var c = Math.abs(y2 - midY);
        // Walks the same three legs as elbow(). Example (0,0) to (10,20): midY 10, legs 10 + 10 +
        // 10 = 30. Phase 0.5 gives step 15, which lands on the horizontal leg at (5, 10). If both
        // points coincide, total is 0 and nothing is drawn.
        final var total = a + b + c;
        if (total <= 0) {
            return;
        }
        final var step = Math.round(Mth.m_14036_(phase, 0.0F, 1.0F) * total);
        int px;
        int py;
        if (step <= a) {
            px = x1;
            // signum is 0 on a zero-length leg, so the position simply stays put.
            py = y1 + Integer.signum(midY - y1) * step;
        } else if (step <= a + b) {
            px = x1 + Integer.signum(x2 - x1) * (step - a);
            py = midY;
        } else {
            px = x2;
            py = midY + Integer.signum(y2 - midY) * (step - a - b);
        }
        g.m_280509_(px - 1, py - 1, px + 2, py + 2, colour);
        g.m_280509_(px, py, px + 1, py + 1, alpha(BONE, 0.85F));
    }

    // --- text ----------------------------------------------------------

    /** Truncates {@code text} with {@code ...} so it fits {@code maxW} pixels. */
    public static int clip(final GuiGraphics g, final Font font, final Component text, final int x, final int y, final int maxW, final int colour) {
        // getString() keeps only the plain text, so the component's styling is not drawn.
        return clip(g, font, text.getString(), x, y, maxW, colour);
    }

    public static int clip(final GuiGraphics g, final Font font, final String text, final int x, final int y, final int maxW, final int colour) {
        final var s = clipped(font, text, maxW);
        g.m_280056_(font, s, x, y, colour, false);
        // Returns the width actually drawn, which is the clipped string's.
        return font.m_92895_(s);
    }

    /** {@code text} clipped with {@code ...}, or unchanged when it fits. */
    public static String clipped(final Font font, final String text, final int maxW) {
        if (maxW <= 0) {
            return "";
        }
        if (font.m_92895_(text) <= maxW) {
            return text;
        }
        final var room = Math.max(0, maxW - font.m_92895_("..."));
        return font.m_92834_(text, room) + "...";
    }

    /**
     * Draws {@code text} without ever rendering past {@code maxW}. When the
     * string is too wide at full size, it is shrunk uniformly to fit (never
     * below 0.65); only at that floor does it clip with {@code ...}.
     */
    public static void fit(final GuiGraphics g, final Font font, final Component text, final int x, final int y, final int maxW, final int colour) {
        fit(g, font, text.getString(), x, y, maxW, colour);
    }

    public static void fit(final GuiGraphics g, final Font font, String text, final int x, final int y, final int maxW, final int colour) {
        final var width = font.m_92895_(text);
        if (maxW <= 0) {
            return;
        }
        if (width <= maxW) {
            g.m_280056_(font, text, x, y, colour, false);
            return;
        }
        // width is greater than maxW here and maxW is positive, so the division never has a zero
        // divisor.
        var scale = (float) maxW / width;
        if (scale < 0.65F) {
            scale = 0.65F;
            text = clipped(font, text, Math.round(maxW / scale));
        }
        // Example: width 200 into maxW 150 gives scale 0.75; width 200 into maxW 100 gives 0.5,
        // which is raised to 0.65 and the text is clipped to round(100 / 0.65) = 154 unscaled
        // pixels, about 100 once scaled. The y shift centres an 8-pixel line: at 0.75 it is
        // round(1.0) = 1.
        drawScaled(g, font, text, x, y + Math.round((8.0F - 8.0F * scale) / 2.0F), scale, colour);
    }

    /**
     * Right-aligned {@link #fit}: {@code right} is the right edge. Text that
     * fits is drawn flush against it; wider text is fitted into the
     * {@code maxW} column ending at {@code right}.
     */
    public static void fitRight(final GuiGraphics g, final Font font, final Component text, final int right, final int y, final int maxW, final int colour) {
        final var s = text.getString();
        final var width = font.m_92895_(s);
        if (width <= maxW) {
            g.m_280056_(font, s, right - width, y, colour, false);
            return;
        }
        fit(g, font, s, right - maxW, y, maxW, colour);
    }

    public static void fitRight(final GuiGraphics g, final Font font, final String s, final int right, final int y, final int maxW, final int colour) {
        final var width = font.m_92895_(s);
        if (width <= maxW) {
            g.m_280056_(font, s, right - width, y, colour, false);
            return;
        }
        fit(g, font, s, right - maxW, y, maxW, colour);
    }

    /**
     * Centers {@code text} within the {@code [x, x + w)} column, fitting it
     * (scale-to-fit if needed) so a centered header never spills into
     * neighbouring elements.
     */
    public static void fitCentered(final GuiGraphics g, final Font font, final Component text, final int x, final int y, final int w, final int colour) {
        final var s = text.getString();
        final var width = font.m_92895_(s);
        if (width <= w) {
            // Integer halving puts any odd leftover pixel on the right.
            g.m_280056_(font, s, x + (w - width) / 2, y, colour, false);
            return;
        }
        fit(g, font, s, x, y, w, colour);
    }

    /**
     * Draws wrapped text and stops cleanly before passing {@code maxY}. A
     * single ellipsis is shown when lines are omitted; returns the y cursor
     * after the last drawn line.
     */
    public static int wrap(
            final GuiGraphics g,
            final Font font,
            final Component text,
            final int x,
            int y,
            final int maxW,
            final int maxY,
            final int lineHeight,
            final int colour) {
        final List<FormattedCharSequence> lines = font.m_92923_(text, maxW);
        for (var i = 0; i < lines.size(); i++) {
            // Each line is treated as 8 pixels tall. If even the first line does not fit, nothing
            // is drawn and y comes back unchanged.
            if (y + 8 > maxY) {
                if (i > 0) {
                    // The ellipsis is drawn right-aligned on the previous line's row, over the end
                    // of that line.
                    g.m_280056_(font, "...", x + maxW - font.m_92895_("..."), y - lineHeight, colour, false);
                }
                return y;
            }
            g.m_280649_(font, lines.get(i), x, y, colour, false);
            y += lineHeight;
        }
        return y;
    }

    /** Draws {@code text} scaled by {@code scale} anchored at {@code (x, y)}. */
    public static void drawScaled(final GuiGraphics g, final Font font, final String text, int x, int y, final float scale, final int colour) {
        final PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_85841_(scale, scale, 1.0F);
        // The pose is already scaled, so the anchor is divided by the scale to land at (x, y) on
        // screen. Rounding in scaled units can move it by up to half a scaled pixel.
        x = Math.round(x / scale);
        y = Math.round(y / scale);
        g.m_280056_(font, text, x, y, colour, false);
        // Must stay paired with the push above, or every later draw inherits the scale.
        pose.m_85849_();
    }

    /** A small bordered value chip: {@code label} in a coloured capsule. */
    public static int chip(final GuiGraphics g, final Font font, final String label, final int x, final int y, final int maxW, final int accent, final int textColour) {
        // Leaves 4 pixels of padding on each side. The capsule is always 11 pixels tall, with text
        // at y + 2.
        final var s = clipped(font, label, maxW - 8);
        final var w = Math.min(maxW, font.m_92895_(s) + 8);
        g.m_280024_(x, y, x + w, y + 11, mix(PANEL_LO, accent, 0.30F), mix(PANEL_LO, accent, 0.12F));
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, alpha(accent, 0.35F));
        frame(g, x, y, w, 11, alpha(accent, 0.75F));
        g.m_280056_(font, s, x + (w - font.m_92895_(s)) / 2, y + 2, textColour, false);
        return w;
    }

    // --- input & time --------------------------------------------------

    /** True when the cursor lies inside the given rectangle. */
    public static boolean inside(final double mx, final double my, final int x, final int y, final int w, final int h) {
        // Half-open bounds match the filled rectangle's extent: the right and bottom edges are
        // outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Sinusoidal breathing pulse in [0,1]. */
    public static float pulse(final float ticks, final float speed) {
        // 0.5 + 0.5 * s maps an input of [-1, 1] onto [0, 1].
        return 0.5F + 0.5F * Mth.m_14031_(ticks * speed);
    }

    /** Smooth continuous client time in ticks for animation; 0 without a player. */
    public static float now() {
        final Minecraft mc = Minecraft.m_91087_();
        // Returns 0 whenever mc.f_91074_ is null, so every animation driven by now() holds still.
        return mc.f_91074_ == null ? 0.0F : mc.f_91074_.f_19797_ + mc.m_91296_();
    }

    /**
     * A soft moving highlight swept across a filled region. {@code period} is
     * the ticks the highlight takes to cross; {@code strength} the peak alpha.
     */
    public static void sweep(final GuiGraphics g, final int x, final int y, final int w, final int h, final int colour, final float period, final float strength) {
        if (w <= 0 || h <= 0 || period <= 0.0F) {
            return;
        }
        // phase runs over [0, 1). head travels from x - 6 to x + w + 6, so the 11-column band (i =
        // -5..5) enters and leaves the region fully outside it. Columns outside [x, x + w) are
        // skipped.
        final var phase = (now() % period) / period;
        final var head = x - 6 + Math.round((w + 12) * phase);
        for (var i = -5; i <= 5; i++) {
            final var px = head + i;
            if (px < x || px >= x + w) {
                continue;
            }
            // fall is 1 at the centre and 1/6 at |i| = 5. Squaring gives 1/36, so with strength
            // 0.16 the centre column gets alpha 0.16 and the outermost about 0.004.
            final var fall = 1.0F - Math.abs(i) / 6.0F;
            g.m_280509_(px, y, px + 1, y + h, alpha(colour, strength * fall * fall));
        }
    }

    /** Smoothstep ease-in-out from 0 to 1 over {@code duration}. */
    public static float ease(float age, final float duration) {
        final var t = Mth.m_14036_(age / duration, 0.0F, 1.0F);
        // Smoothstep 3t² - 2t³ has zero slope at both ends. t 0.25 gives 0.15625 and t 0.5 gives
        // 0.5.
        return t * t * (3.0F - 2.0F * t);
    }

    /** Frame-rate-independent approach toward {@code target}. */
    public static float approach(final float current, final float target, final float dt, final float rate) {
        // Once dt * rate reaches 1 the value snaps to target. Example: 0 toward 10 with dt 0.05
        // and rate 4 moves by 0.2 of the gap, to 2.
        return current + (target - current) * Mth.m_14036_(dt * rate, 0.0F, 1.0F);
    }
}
