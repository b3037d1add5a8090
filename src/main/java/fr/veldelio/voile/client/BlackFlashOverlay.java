package fr.veldelio.voile.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * La vignette Black Flash : un voile noir puis un voile carmin, peints sur tout
 * l'écran tant que ClientState indique un flash. Masquée quand le HUD est caché.
 */
public class BlackFlashOverlay implements IGuiOverlay {
    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        if (!ClientState.isFlashing()) return;
        if (Minecraft.m_91087_().f_91066_.f_92062_) return;
        float black = ClientState.flashBlack(partialTick);
        // Black is painted first so the carmine veil tints on top of it.
        if (black > 0f) g.m_280509_(0, 0, screenWidth, screenHeight, alpha(black) | 0x000000);
        float red = ClientState.flashRed(partialTick);
        if (red > 0f) g.m_280509_(0, 0, screenWidth, screenHeight, alpha(red) | 0xC4_38_3F);
    }

    private static int alpha(float value) {
        // The value is capped at 1 so a full veil stays at 255. Example: 0.5 gives 127, which is
        // 0x7F in the top byte. Callers only pass positive values.
        return ((int) (Math.min(1f, value) * 255f) & 0xFF) << 24;
    }
}
