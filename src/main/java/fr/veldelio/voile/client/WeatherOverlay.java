package fr.veldelio.voile.client;

import fr.veldelio.voile.weather.VoileWeather;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Darkens the screen during dark weather, scaled by the weather intensity and
 * lifted by block light at the player's position.
 */
public class WeatherOverlay implements IGuiOverlay {

    /** Block light at which the lift is at its full strength. */
    private static final float LIT = 12f;
    /** Share of the darkness removed at full block light. */
    private static final float LIFT = 0.8f;

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing draws without a player and a level to read light from.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;

        VoileWeather weather = WorldStateClient.weather();
        if (!weather.active() || weather.darkness() <= 0.01f) return;

        float dark = weather.darkness() * WorldStateClient.intensity();
        if (dark <= 0.01f) return;

        // Block light at the player's feet lifts part of the darkness.
        int block = mc.f_91073_.m_45517_(LightLayer.BLOCK, mc.f_91074_.m_20183_());
        // Example: block light 6 gives lit 0.5, so alpha is 0.6 of dark; at 12 or above only 0.2
        // of dark remains.
        float lit = Mth.m_14036_(block / LIT, 0f, 1f);
        float alpha = dark * (1f - LIFT * lit);
        if (alpha <= 0.01f) return;

        // Only the alpha byte is set, so the fill is black; the min() keeps alpha at 255 or below
        // when intensity pushes dark past 1.
        int a = ((int) (Math.min(1f, alpha) * 255) & 0xFF) << 24;
        g.m_280509_(0, 0, screenWidth, screenHeight, a);
    }
}
