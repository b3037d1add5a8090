package fr.veldelio.voile.client;

import fr.veldelio.voile.client.ui.VoileUi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The dungeon run in progress, shown as a thin strip near the top of the
 * screen: trial name, a row of room pips, and the live clock or remaining
 * count. It disappears once syncs stop arriving.
 */
public class DungeonHud implements IGuiOverlay {

    /** Ticks the strip stays visible after the last sync. */
    private static final int STALE = 40;

    private static boolean active;
    private static int tier;
    private static int room;
    private static int rooms;
    private static byte trial;
    private static int remaining;
    private static int seconds;
    private static int freshness;
    private static boolean tower;

    public static void onSync(boolean on, int newTier, int newRoom, int newRooms,
                              byte newTrial, int left, int time) {
        active = on;
        tower = false;
        tier = newTier;
        room = newRoom;
        rooms = newRooms;
        trial = newTrial;
        remaining = left;
        seconds = time;
        // Only a sync that turns the strip on refreshes the timer. A sync that turns it off hides
        // the strip at once.
        freshness = on ? STALE : 0;
    }

    /** The tower run: same compact strip, floors instead of rooms. */
    public static void onTowerSync(boolean on, int newTier, int floor, int floors,
                                   byte newTrial, int left, int time) {
        onSync(on, newTier, floor, floors, newTrial, left, time);
        // This must come after onSync, which always clears the tower flag.
        tower = on;
    }

    public static void tick() {
        // With no new sync, the strip disappears STALE ticks after the last one.
        if (freshness > 0) freshness--;
    }

    public static void reset() {
        active = false;
        tower = false;
        freshness = 0;
    }

    public static boolean visible() {
        return active && freshness > 0;
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (!visible() || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        int w = 168;
        int h = 46;
        int x = (screenWidth - w) / 2;
        int y = 24;

        // A tower run always uses gold, whatever its tier.
        int accent = tower ? 0xFFD4A93C : switch (tier) {
            case 2 -> 0xFF8A3468;
            case 3 -> 0xFF4E7A9A;
            case 4 -> 0xFFC4383F;
            default -> 0xFFA79FB0;
        };
        g.m_280509_(x, y, x + w, y + h, 0xD00B0A0F);
        VoileUi.frame(g, x, y, w, h, 0x2AEDE6D6);
        g.m_280509_(x, y, x + w, y + 1, accent);

        Component title = Component.m_237110_(
                tower ? "voile.tower.hud" : "voile.dungeon.hud", tier);
        g.m_280614_(mc.f_91062_, title, x + 8, y + 6, 0xFFEDE6D6, false);

        // Room pips: accent diamonds for cleared rooms, a gold one for the
        // current room, dim squares after.
        int pipX = x + w - 8 - rooms * 8;
        for (int i = 0; i < rooms; i++) {
            int px = pipX + i * 8;
            // Room is counted from 1. Pips before room - 1 are cleared and pip room - 1 is the
            // current one.
            boolean done = i < room - 1;
            boolean current = i == room - 1;
            int colour = done ? accent : current ? 0xFFD4A93C : 0xFF3A3543;
            if (current || done) VoileUi.diamond(g, px + 3, y + 10, 3, colour);
            else g.m_280509_(px + 2, y + 9, px + 5, y + 12, colour);
        }

        // Lower line: objective, and the pacing cue (seconds left on a timed
        // trial, otherwise the count remaining).
        g.m_280614_(mc.f_91062_,
                Component.m_237115_("voile.dungeon.trial." + trialKey()),
                x + 8, y + 20, 0xFFA79FB0, false);
        // A timer takes priority over a count. When neither is positive, nothing is drawn.
        String counter = seconds > 0 ? seconds + "s" : remaining > 0 ? "x" + remaining : "";
        if (!counter.isEmpty()) {
            g.m_280056_(mc.f_91062_, counter,
                    x + w - 8 - mc.f_91062_.m_92895_(counter), y + 20, 0xFFD4A93C, false);
        }

        // Run progress: the strip fills as rooms are cleared.
        float progress = rooms == 0 ? 0 : (float) (room - 1) / rooms;
        VoileUi.bar(g, x + 8, y + 34, w - 16, 4, progress, accent);
    }

    private static String trialKey() {
        return switch (trial) {
            case 1 -> "horde";
            case 2 -> "elite";
            case 3 -> "gardien";
            case 4 -> "assaut";
            // Any unknown trial value falls back to the arena key.
            default -> "arene";
        };
    }
}
