/*
 * Holds the event rows last synced from a PacketEventBoard and draws them as a fixed-width panel,
 * together with the current weather row from WorldStateClient. onSync replaces the rows and
 * refreshes a freshness counter. Between syncs, tick counts down both the freshness and each row's
 * remaining time, and it drops every row once 60 ticks pass without a sync. height mirrors
 * render's row layout, and render returns the tooltip for the row under the mouse.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.client.ui.VoileUi;
import fr.veldelio.voile.network.PacketEventBoard;
import fr.veldelio.voile.weather.VoileWeather;
import fr.veldelio.voile.worldevent.VoileEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The board of live world events and the current weather, each shown with the
 * time it has left.
 */
public final class EventBoard {
    /**
     * Ticks the rows survive without a new sync.
     */
    private static final int STALE = 60;
    private static final List<Live> LIVE = new ArrayList<>();
    private static int freshness;

    private EventBoard() {
    }

    static final class Live {
        final VoileEvent type;
        final int total;
        int remaining;

        Live(VoileEvent type, int remaining, int total) {
            this.type = type;
            this.remaining = remaining;
            // Total is floored at 1 so it is always a valid divisor for the row's bar fraction.
            this.total = Math.max(1, total);
        }
    }

    public static void onSync(List<PacketEventBoard.Entry> entries) {
        LIVE.clear();
        for (PacketEventBoard.Entry entry : entries) {
            // Entries whose index maps to no event are dropped rather than shown.
            VoileEvent type = VoileEvent.byIndex(entry.index());
            if (type != null) {
                LIVE.add(new Live(type, entry.remaining(), entry.total()));
            }
        }
        freshness = STALE;
    }

    public static void tick() {
        if (freshness > 0) {
            freshness--;
        }
        // Once freshness runs out, the rows are cleared on every tick until the next sync; the
        // weather row is unaffected because it comes from WorldStateClient.
        if (freshness <= 0) {
            LIVE.clear();
            return;
        }
        // Remaining time is counted down locally so the clocks keep moving between syncs, stopping
        // at zero.
        for (Live live : LIVE) {
            if (live.remaining > 0) {
                live.remaining--;
            }
        }
    }

    public static void reset() {
        LIVE.clear();
        freshness = 0;
    }

    public static boolean any() {
        // True when either an event or active weather would give the board a row.
        return !LIVE.isEmpty() || WorldStateClient.weather().active();
    }

    /**
     * Returns the shared list itself, so callers see later syncs and ticks.
     */
    static List<Live> live() {
        return LIVE;
    }

    public static final int WIDTH = 118;
    public static int height() {
        int rows = LIVE.size() + (WorldStateClient.weather().active() ? 1 : 0);
        // A header of 18 plus 24 per row, each row being 22 pixels tall with a 2-pixel gap; two
        // events plus weather give 18 + 72 = 90, and an empty board is 22 tall to fit the calm
        // line.
        return rows == 0 ? 22 : 18 + rows * 24;
    }

    /** Paints the board and returns the hovered row's tooltip, or null. */
    public static List<Component> render(GuiGraphics g, int x, int y, double mouseX, double mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        int w = WIDTH;
        int h = height();
        VoileUi.panel(g, x, y, w, h, 0xFF8A3468);
        VoileUi.fit(g, minecraft.f_91062_, Component.m_237115_("voile.board.title"), x + 7, y + 5, 104, 0xFFD4A93C);
        // Rows start 18 pixels down, below the title, matching height().
        int ry = y + 18;
        VoileWeather weather = WorldStateClient.weather();
        List<Component> tip = null;
        if (weather.active()) {
            // The hover box spans x + 4 to x + 114, the same area row() highlights.
            boolean hover = VoileUi.inside(mouseX, mouseY, x + 4, ry, 110, 22);
            row(g, minecraft, x, ry, w, weather.displayName(), WorldStateClient.remaining(),
                    WorldStateClient.total(), VoileUi.mix(VoileUi.opaque(weather.skyColor()), 0xFFEDE6D6, 0.42F), hover, partialTick, true);
            if (hover) {
                tip = List.of(weather.displayName().m_6881_().m_130940_(ChatFormatting.WHITE), Component.m_237115_(weather.descriptionKey()).m_130940_(ChatFormatting.GRAY));
            }
            ry += 24;
        }
        // The calm line appears only when there are neither events nor weather, and the method
        // returns before the event loop.
        if (LIVE.isEmpty() && !weather.active()) {
            VoileUi.fit(g, minecraft.f_91062_, Component.m_237115_("voile.board.calm"), x + 7, y + 20, 104, 0xFF6E6779);
            return null;
        }
        for (Live live : LIVE) {
            boolean hover = VoileUi.inside(mouseX, mouseY, x + 4, ry, 110, 22);
            row(g, minecraft, x, ry, w, live.type.displayName(), live.remaining, live.total,
                    VoileUi.opaque(live.type.category().tint()), hover, partialTick, false);
            // Rows do not overlap, so at most one row sets the tooltip.
            if (hover) {
                tip = List.of(live.type.displayName().m_6881_().m_130940_(ChatFormatting.WHITE),
                        Component.m_237115_(live.type.subtitleKey()).m_130940_(ChatFormatting.GRAY),
                        Component.m_237110_("voile.board.category", Component.m_237115_(live.type.category().nameKey())).m_130940_(ChatFormatting.DARK_GRAY));
            }
            ry += 24;
        }
        return tip;
    }

    private static void row(GuiGraphics g, Minecraft minecraft, int x, int y, int w, Component name,
                            int remaining, int total, int accent, boolean hover, float partialTick, boolean weather) {
        if (hover) {
            g.m_280509_(x + 4, y, x + w - 4, y + 22, 0xFF1F1B2A);
        }
        // Rows under 400 ticks (20 seconds) but above zero count as urgent: the clock turns red
        // and the stripe's alpha becomes 0.45 + 0.55 times the pulse value, which is driven by the
        // player's tick count, or by 0 when there is no player.
        boolean urgent = remaining > 0 && remaining < 400;
        float beat = urgent ? (0.45F + 0.55F * VoileUi.pulse(minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_ + partialTick, 0.35F)) : 1.0F;
        g.m_280509_(x + 5, y + 2, x + 7, y + 20, VoileUi.alpha(accent, beat));
        String time = clock(remaining);
        // The time's width is measured first so the name can be fitted into what remains, w - 24 -
        // tw pixels.
        int tw = minecraft.f_91062_.m_92895_(time);
        VoileUi.fitRight(g, minecraft.f_91062_, time, x + w - 7, y + 3, 44, urgent ? 0xFFC4383F : 0xFFA79FB0);
        VoileUi.fit(g, minecraft.f_91062_, name, x + 11, y + 3, w - 24 - tw, hover ? 0xFFEDE6D6 : 0xFFA79FB0);
        // Weather rows mix the bar's accent 20 percent toward the light text colour.
        VoileUi.bar(g, x + 11, y + 15, w - 22, 3, Mth.m_14036_((float) remaining / Math.max(1, total), 0, 1), weather ? VoileUi.mix(accent, 0xFFEDE6D6, 0.20F) : accent);
    }

    static String clock(int ticks) {
        // Ticks become whole seconds at 20 per second, with negatives clamped to 0; under a minute
        // it prints seconds, otherwise minutes and zero-padded seconds, so 1300 ticks is 65
        // seconds and prints 1:05.
        int seconds = Math.max(0, ticks) / 20;
        if (seconds < 60) {
            return seconds + "s";
        }
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }
}
