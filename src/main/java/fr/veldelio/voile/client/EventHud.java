package fr.veldelio.voile.client;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.client.ui.VoileUi;
import fr.veldelio.voile.weather.VoileWeather;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/** Every running event as a quiet stack: name + countdown + a countdown bar.
 *  Events are guests, not owners of the screen — a row's bar pulses while it is about to end. */
public class EventHud implements IGuiOverlay {

    /**
     * Rows start at (X, Y) and each takes ROW pixels. The background stops 2 px short, which
     * leaves a gap between stacked rows.
     */
    private static final int X = 4;
    private static final int Y = 4;
    private static final int ROW = 13;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91066_.f_92063_) return;
        if (!VoileConfig.CFG.eventHud.get()) return;
        if (!EventBoard.any()) return;                          // nothing running: nothing to draw

        int y = Y;
        VoileWeather weather = WorldStateClient.weather();
        if (weather.active()) {                                 // the weather heads the list
            row(g, mc, y, weather.displayName(),
                    VoileUi.mix(VoileUi.opaque(weather.skyColor()), 0xFFEDE6D6, 0.42f),
                    WorldStateClient.remaining(), WorldStateClient.total(), partialTick);
            y += ROW;
        }
        for (EventBoard.Live live : EventBoard.live()) {        // events: their own countdown
            row(g, mc, y, live.type.displayName(), VoileUi.opaque(live.type.category().tint()),
                    live.remaining, live.total, partialTick);
            y += ROW;
        }
    }

    /** One row: category bar, name, time left and a fill bar that drains toward zero. */
    private static void row(GuiGraphics g, Minecraft mc, int y, Component name, int accent,
                            int remaining, int total, float partialTick) {
        String time = EventBoard.clock(remaining);
        int nameW = mc.f_91062_.m_92852_(name);
        int timeW = mc.f_91062_.m_92895_(time);
        // The row width follows its content: 8 px for the accent bar and margin, the name, a 6 px
        // gap, the time, then 4 px of padding. For example, a 50 px name and a 24 px time give 92
        // px.
        int w = 8 + nameW + 6 + timeW + 4;

        // A row at 0 remaining does not count as ending, so a finished row stays steady instead of
        // pulsing.
        boolean ending = remaining > 0 && remaining < 400;      // under 20s: the row urges without being loud
        // Only the accent bar takes this multiplier. With no f_91074_ the pulse clock is held at
        // 0.
        float alphaMul = ending ? 0.45f + 0.55f * VoileUi.pulse(
                mc.f_91074_ == null ? 0f : mc.f_91074_.f_19797_ + partialTick, 0.35f) : 1f;

        g.m_280509_(X, y, X + w, y + ROW - 2, VoileUi.alpha(0xFF0B0A0F, 0.55f));
        g.m_280509_(X + 2, y + 1, X + 4, y + ROW - 3, VoileUi.alpha(accent, alphaMul));  // category bar

        g.m_280614_(mc.f_91062_, name, X + 8, y + 1, 0xFFEDE6D6, false);
        g.m_280056_(mc.f_91062_, time, X + w - 4 - timeW, y + 1, ending ? 0xFFC4383F : 0xFF6E6779, false);

        // The bar shows the remaining fraction of the row width, clamped to [0,1], and Math.max
        // keeps a zero total from dividing by zero. For example, 300 of 1200 in a 92 px row gives
        // 23 px; a fill of 0 draws nothing.
        int fill = Math.round(w * Mth.m_14036_((float) remaining / Math.max(1, total), 0f, 1f));
        if (fill > 0) g.m_280509_(X, y + ROW - 3, X + fill, y + ROW - 2, VoileUi.alpha(accent, 0.75f));  // countdown bar
    }
}
