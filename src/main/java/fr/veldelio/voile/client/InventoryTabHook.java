package fr.veldelio.voile.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Stamps the [VoileTabButton] beside the top-right corner of the survival inventory screen and
 *  intercepts its click. */
@Mod.EventBusSubscriber(modid = "voile", value = Dist.CLIENT)
public final class InventoryTabHook {

    private InventoryTabHook() {}

    private static final int GAP = 4;

    /** The survival inventory screen, or {@code null} for any other screen (creative included). */
    private static InventoryScreen survival(Screen screen) {
        // The creative screen is excluded explicitly, so the tab and board only ever appear on the
        // survival screen.
        if (screen instanceof InventoryScreen inv && !(screen instanceof CreativeModeInventoryScreen)) return inv;
        return null;
    }

    /** The button's top-left, flush to the vanilla panel's top-right; {@code null} off inventory. */
    private static int[] anchor(Screen screen) {
        InventoryScreen inv = survival(screen);
        return inv == null ? null : new int[]{inv.getGuiLeft() + inv.getXSize() + GAP, inv.getGuiTop() + GAP};
    }

    /** Where the board's one card goes: under the button, out to the right — except when that would
     *  run off the screen, then to the left of the panel. {@code null} when nothing runs or neither
     *  side fits. */
    private static int[] boardAnchor(Screen screen) {
        InventoryScreen inv = survival(screen);
        if (inv == null || !EventBoard.any()) return null;
        // Leaves 20 px for the button plus a gap above and below it, so the card starts under the
        // button.
        int y = inv.getGuiTop() + GAP + 20 + GAP;
        int right = inv.getGuiLeft() + inv.getXSize() + GAP;
        // 118 is the card width used in both fit tests. On the right it must leave a 2 px screen
        // margin.
        if (right + 118 <= screen.f_96543_ - 2) return new int[]{right, y};
        int left = inv.getGuiLeft() - GAP - 118;
        // On the left the card aligns with the button's top, since the button is not on that side.
        return left >= 2 ? new int[]{left, inv.getGuiTop() + GAP} : null;
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        int[] at = anchor(event.getScreen());
        if (at == null) return;
        Minecraft mc = Minecraft.m_91087_();
        boolean hover = VoileTabButton.hovered(at[0], at[1], event.getMouseX(), event.getMouseY());
        VoileTabButton.render(event.getGuiGraphics(), at[0], at[1], hover, event.getPartialTick());

        // The board draws after the button. Its tooltip shows only while the tab itself is not
        // hovered.
        List<Component> boardTip = null;
        int[] board = boardAnchor(event.getScreen());
        if (board != null)
            boardTip = EventBoard.render(event.getGuiGraphics(), board[0], board[1],
                    event.getMouseX(), event.getMouseY(), event.getPartialTick());

        // Cursor-anchored tooltips: the tab's own tooltip wins over the board's.
        if (hover) event.getGuiGraphics().m_280557_(mc.f_91062_, VoileTabButton.tooltip(), event.getMouseX(), event.getMouseY());
        else if (boardTip != null) event.getGuiGraphics().m_280666_(mc.f_91062_, boardTip, event.getMouseX(), event.getMouseY());
    }

    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only button 0 opens the screen; other buttons pass through to the inventory.
        if (event.getButton() != 0) return;
        int[] at = anchor(event.getScreen());
        if (at == null || !VoileTabButton.hovered(at[0], at[1], event.getMouseX(), event.getMouseY())) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) mc.f_91074_.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.6f, 1.4f);
        // With no f_91074_ the sound is skipped, but the screen still opens.
        mc.m_91152_(new ProgressScreen());
        // Cancelling keeps the inventory screen from also handling this click.
        event.setCanceled(true);
    }
}
