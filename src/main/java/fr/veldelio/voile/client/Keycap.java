package fr.veldelio.voile.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** A key badge: a 12px cap on a dim one-pixel edge, with a face that lights up while active. */
public final class Keycap {

    private Keycap() {}

    private static final int FACE = 0xFFEDE6D6;                     // parchment base
    private static final int FACE_ACTIVE = 0xFFD4A93C;              // active face
    private static final int EDGE = 0xFF6E6779;                     // dim cap edge
    private static final int TEXT = 0xFF0B0A0F;                     // basalt labels

    /** The key's own keyboard name (layout-aware), upper-cased. */
    public static String label(KeyMapping mapping) {
        // toUpperCase() without a locale uses the default one.
        return mapping.m_90863_().getString().toUpperCase();
    }

    /** The cap's width for a label — the padding and floor {@link #draw} uses, exposed so a
     *  caller can centre the cap as one unit. */
    public static int width(Font font, String label) {
        // The 12 px floor keeps short labels square; otherwise there are 4 px of padding per side.
        // For example, a 20 px label gives a 28 px cap.
        return Math.max(12, font.m_92895_(label) + 8);
    }

    /** Draws one keycap at {@code (x, y)}; returns the width used (the cap grows with the label).
     *  {@code active} paints the pressed face — the caller decides the predicate (a held key, an armed toggle). */
    public static int draw(GuiGraphics g, Font font, int x, int y, String label, boolean active) {
        int w = width(font, label);
        int h = 12;
        g.m_280509_(x, y, x + w, y + h, EDGE);
        // The face stops 1 px short at the sides and top but 2 px at the bottom, which leaves a
        // thicker lower edge.
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 2, active ? FACE_ACTIVE : FACE);
        g.m_280056_(font, label, x + (w - font.m_92895_(label)) / 2, y + 2, TEXT, false);
        return w;
    }
}
