package fr.veldelio.voile.client;

import fr.veldelio.voile.client.ui.VoileUi;
import fr.veldelio.voile.grade.Grade;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/** The exam band: the grade being tested, the wave track and the current phase's clock.
 *
 *  It sits under the dungeon band when that one is shown. While the player is off the leash the
 *  whole band turns into a pulsing red warning showing only the leash value. */
public class ExamHud implements IGuiOverlay {

    /** How long a sync keeps the band on screen, in ticks. */
    private static final int STALE = 60;

    /**
     * The last synced values, kept until the next onSync or reset.
     */
    private static boolean active;
    private static Grade grade = Grade.AUCUN;
    private static boolean trial;
    private static byte phase;
    private static int wave, waves, alive, seconds, leash;
    /**
     * Ticks left before the band hides on its own. A sync with on=true refills it to STALE and
     * tick() drains it, so the band hides 60 ticks after syncs stop.
     */
    private static int freshness;

    public static void onSync(boolean on, byte gradeIdx, boolean isTrial, byte phaseIdx, int w, int total,
                              int aliveCount, int secs, int leashRadius) {
        active = on;
        grade = Grade.byOrdinal(gradeIdx);
        trial = isTrial;
        phase = phaseIdx;
        wave = w;
        waves = total;
        alive = aliveCount;
        seconds = secs;
        leash = leashRadius;
        freshness = on ? STALE : 0;
    }

    public static void tick() {
        if (freshness > 0) freshness--;
    }

    /**
     * Only active, freshness and grade are cleared. The phase, wave and clock fields keep their
     * old values until the next sync overwrites them.
     */
    public static void reset() {
        active = false;
        freshness = 0;
        grade = Grade.AUCUN;
    }

    public static boolean visible() {
        return active && freshness > 0;
    }

    public static Grade grade() { return grade; }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (!visible() || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        int w = 190, h = 48;
        int x = (screenWidth - w) / 2;
        int y = DungeonHud.visible() ? 76 : 24;       // stacks under the dungeon band, never over it
        int accent = grade.colour();
        float pulse = VoileUi.pulse(mc.f_91074_.f_19797_ + partialTick, 0.18f);

        g.m_280509_(x, y, x + w, y + h, 0xD40B0A0F);
        VoileUi.frame(g, x, y, w, h, 0x2AEDE6D6);
        g.m_280509_(x, y, x + w, y + 1, accent);

        // Off the leash: the band turns red and shows only the warning.
        if (leash > 0) {
            // The red overlay's alpha climbs from 0x5A with the pulse, shifted into the top byte.
            // For example, a pulse of 0.5 gives 0x87.
            int alpha = (int) (0x5A + 0x5A * pulse) << 24;
            g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, alpha | 0xC4383F);
            VoileUi.fitCentered(g, mc.f_91062_, Component.m_237110_("voile.exam.hud_out", leash),
                    x + 6, y + 19, w - 12, 0xFFEDE6D6);
            // While leash is above 0 this return skips the badge, the wave track and the clock
            // entirely.
            return;
        }

        // What is being graded: the grade's badge and its name.
        Component gradeName = Component.m_237115_(grade.nameKey());
        Component head = trial ? Component.m_237110_("voile.exam.hud_trial", gradeName)
                : Component.m_237110_("voile.exam.hud", gradeName);
        int badge = VoileUi.chip(g, mc.f_91062_, grade.label(), x + 6, y + 5, 26, accent, 0xFFEDE6D6);
        VoileUi.fit(g, mc.f_91062_, head, x + 10 + badge, y + 6, (w - 20) - badge - 34, 0xFFEDE6D6);

        // The run, wave by wave: diamonds for the waves done and the current one, flat marks for those
        // ahead. The step narrows as the wave count grows so the track fits in the band.
        int gap = Math.min(8, Math.max(4, (w - 24) / Math.max(1, waves))), right = x + w - 8;
        // The track is right-aligned at right, and the state text's width below is measured up to
        // startX.
        int startX = right - waves * gap;
        for (int i = 0; i < waves; i++) {
            int dx = startX + i * gap;
            // wave counts from 1. Wave 3 marks indices 0 and 1 as done and index 2 as current;
            // wave 0 leaves every mark flat.
            boolean done = i < wave - 1, current = i == wave - 1;
            int c = done ? accent : current ? 0xFFD4A93C : 0xFF3A3543;
            if (done || current) VoileUi.diamond(g, dx + gap / 2, y + 22, Math.max(2, gap / 2 - 1), c);
            else g.m_280509_(dx + 1, y + 20, dx + gap - 1, y + 24, c);
        }

        // The phase's clock or the count still alive; while fighting, the bar shows the wave's time left.
        Component state = switch (phase) {
            case 0 -> Component.m_237110_("voile.exam.hud_prepare", seconds);
            case 2 -> Component.m_237110_("voile.exam.hud_breath", seconds);
            default -> Component.m_237110_("voile.exam.hud_alive", alive);
        };
        // Keeps at least 20 px for the state text, however far left the track reaches.
        VoileUi.fit(g, mc.f_91062_, state, x + 8, y + 20, Math.max(20, startX - (x + 8) - 6),
                phase == 1 ? 0xFFA79FB0 : 0xFFD4A93C);
        // In phase 1 the bar is seconds / (wavePatience() / 20), clamped. For example, a patience
        // of 1200 gives 60, and 45 seconds gives 0.75. Other phases show a full bar.
        float breath = phase == 1
                ? Mth.m_14036_((float) seconds / Math.max(1, grade.wavePatience() / 20), 0f, 1f) : 1f;
        VoileUi.bar(g, x + 8, y + 36, w - 16, 4, breath,
                phase == 1 ? accent : 0xFFD4A93C);
    }
}
