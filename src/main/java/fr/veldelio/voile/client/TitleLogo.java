package fr.veldelio.voile.client;

import fr.veldelio.voile.VoileConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Logo sur l'écran titre.
 *
 * Il est centré dans la bande entre le titre vanilla et la rangée de
 * boutons, mis à l'échelle sans déformer l'image.
 */
@Mod.EventBusSubscriber(modid = "voile", value = Dist.CLIENT)
public final class TitleLogo {

    public static final ResourceLocation LOGO =
            new ResourceLocation("voile", "textures/gui/logo.png");
    /** Le fichier fait 521×99. */
    public static final int WIDTH = 521;
    public static final int HEIGHT = 99;

    private TitleLogo() {}

    @SubscribeEvent
    public static void onRenderTitle(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof TitleScreen screen)) return;
        // désactivable dans la configuration
        if (!VoileConfig.CFG.titleLogo.get()) return;

        GuiGraphics graphics = event.getGuiGraphics();
        int bandTop = 74;
        // With a height of 480, bandBottom = 164 and the band is 90 px.
        int bandBottom = screen.f_96544_ / 4 + 48 - 4;
        int band = bandBottom - bandTop;
        if (band < 16) return;                           // fenêtre trop basse : on se tait

        // la place que la fenêtre laisse, SANS déformer : l'aspect d'origine fait foi
        int drawn = Math.max(160, Math.min(340, screen.f_96543_ / 3));
        // If the band is too short, the width is recomputed from the band. A 30 px band gives 157
        // × 29, keeping the aspect ratio.
        if (drawn * HEIGHT / WIDTH > band) drawn = band * WIDTH / HEIGHT;
        int height = drawn * HEIGHT / WIDTH;

        int x = (screen.f_96543_ - drawn) / 2;
        // 74 + (90 - 53) / 2 = 92, vertically centred in the band.
        int y = bandTop + (band - height) / 2;
        graphics.m_280411_(LOGO, x, y, drawn, height, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);
    }

    /** Dessine le logo centré sur centerX, à la largeur donnée, en gardant ses proportions. */
    public static void draw(GuiGraphics graphics, int centerX, int y, int width) {
        // Integer division: a width of 260 gives a height of 49.
        int height = width * HEIGHT / WIDTH;
        graphics.m_280411_(LOGO, centerX - width / 2, y, width, height, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);
    }
}
