/*
 * Draws a SIZE-square tab as three filled rectangles: an edge, a face inset by one pixel and a
 * centre seam. When hovered, it swaps in the hover edge and face colours. While ClientProgress
 * reports pending draws, it adds a pip whose alpha pulses. hovered tests the same square, and
 * tooltip picks its text from the same pending count.
 */
package fr.veldelio.voile.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A small tab button for the Voile grimoire. A pulsing pip shows while draws
 * are pending.
 */
public final class VoileTabButton {

    public static final int SIZE = 20;

    private static final int EDGE = 0xFF6E6779;
    private static final int EDGE_HOVER = 0xFFD4A93C;
    private static final int FACE = 0xFF131119;
    private static final int FACE_HOVER = 0xFF1F1B2A;
    private static final int SEAM = 0xFF8A3468;
    /**
     * Has no alpha byte of its own; render supplies the alpha every frame.
     */
    private static final int PIP = 0xD4A93C;

    private VoileTabButton() {}

    public static void render(GuiGraphics g, int x, int y, boolean hover, float partialTick) {
        g.m_280509_(x, y, x + SIZE, y + SIZE, hover ? EDGE_HOVER : EDGE);
        g.m_280509_(x + 1, y + 1, x + SIZE - 1, y + SIZE - 1, hover ? FACE_HOVER : FACE);
        // A seam down the middle of the face.
        int cx = x + SIZE / 2;
        g.m_280509_(cx - 1, y + 4, cx + 1, y + SIZE - 4, SEAM);

        if (ClientProgress.get().getPendingDraws() > 0) {
            int ticks = Minecraft.m_91087_().f_91074_ != null
                    ? Minecraft.m_91087_().f_91074_.f_19797_ : 0;
            // The pulse runs off the player's tick count plus the partial tick, and stays at a
            // fixed phase when there is no player. A pulse of 1.0 gives alpha 255, and 0.55 gives
            // 140.
            float pulse = 0.55f + 0.45f * Mth.m_14031_((ticks + partialTick) * 0.2f);
            int color = ((int) (pulse * 255) & 0xFF) << 24 | (PIP & 0x00FFFFFF);
            g.m_280509_(x + SIZE - 7, y + 3, x + SIZE - 3, y + 7, color);
        }
    }

    public static boolean hovered(int x, int y, double mouseX, double mouseY) {
        // Uses half-open bounds, so a mouse exactly at x + SIZE counts as outside.
        return mouseX >= x && mouseX < x + SIZE && mouseY >= y && mouseY < y + SIZE;
    }

    public static Component tooltip() {
        int pending = ClientProgress.get().getPendingDraws();
        String key = Keycap.label(VoileKeys.GRIMOIRE);
        return pending > 0
                ? Component.m_237110_("voile.tab.pending", pending, key)
                : Component.m_237110_("voile.tab.open", key);
    }
}
