/*
 * Wires up the mod's client side on the mod event bus, on the client dist only. Forge calls each
 * static handler when its registration or setup event fires, and the handler passes that event
 * objects from VoileKeys, the HUD classes, VoileFluids and VoileEntities. The handlers share no
 * state and never call each other. Overlays are placed by anchoring them to vanilla overlay ids.
 * Bucket tints and fluid render layers are set once for each fluid family, and each entity type
 * gets one renderer factory.
 */
package fr.veldelio.voile.client;

import fr.veldelio.voile.client.fx.DomainOverlay;
import fr.veldelio.voile.client.render.BossGeoRenderer;
import fr.veldelio.voile.client.render.CurseRenderers;
import fr.veldelio.voile.client.render.EventRenderers;
import fr.veldelio.voile.client.render.GardienRenderer;
import fr.veldelio.voile.client.render.LateBossRenderers;
import fr.veldelio.voile.client.render.SculptedCurseRenderers;
import fr.veldelio.voile.client.render.ThirdBestiaryRenderers;
import fr.veldelio.voile.client.render.VeilleurRenderer;
import fr.veldelio.voile.client.ui.FormeWheel;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.fluid.VoileFluids;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only wiring: keybinds, overlays, fluid colours and entity renderers. */
@Mod.EventBusSubscriber(modid = "voile", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VoileClient {

    /**
     * Never instantiated; Forge reaches the handlers through the subscriber annotation, which
     * requires them to be static.
     */
    private VoileClient() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Registers all ten mappings that VoileKeys declares, in a different order from their
        // declaration (SWAP before REVERSE here); a mapping added there needs its own line here as
        // well.
        event.register(VoileKeys.FLUX);
        event.register(VoileKeys.TEAR);
        event.register(VoileKeys.GRIMOIRE);
        event.register(VoileKeys.DOMAIN);
        event.register(VoileKeys.MAXIMUM);
        event.register(VoileKeys.SWAP);
        event.register(VoileKeys.REVERSE);
        event.register(VoileKeys.SKILLS);
        event.register(VoileKeys.FORME);
        event.register(VoileKeys.WHEEL);
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Weather sits below every other overlay.
        event.registerBelowAll("voile_weather", new WeatherOverlay());
        // The first argument is the vanilla overlay this one is placed above, and the second is
        // the name it is registered under, which is different for every overlay in this method.
        // Three HUDs sit above the food bar (this one, panache and pacte), four above the
        // crosshair and four above the boss bar.
        event.registerAbove(VanillaGuiOverlay.FOOD_LEVEL.id(), "cursed_energy", new CursedEnergyHud());
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "veil_prompt", new BarrierPromptHud());
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "voile_progress", new ProgressFeedbackHud());
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "voile_abilities", new AbilityHud());
        // The dungeon, exam, event and domain displays all share the boss-bar anchor.
        event.registerAbove(VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(), "voile_dungeon", new DungeonHud());
        event.registerAbove(VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(), "voile_exam", new ExamHud());
        event.registerAbove(VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(), "voile_events", new EventHud());
        event.registerAbove(VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(), "voile_domain", new DomainOverlay());
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "voile_formes", new FormeWheel());
        event.registerAbove(VanillaGuiOverlay.FOOD_LEVEL.id(), "voile_panache", new PanacheHud());
        event.registerAbove(VanillaGuiOverlay.FOOD_LEVEL.id(), "voile_pacte", new PacteHud());
        // The black flash draws above all the rest of the UI.
        event.registerAboveAll("black_flash", new BlackFlashOverlay());
    }

    @SubscribeEvent
    public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        // Tints only each family's bucket item, and the lambda captures its own family, so each
        // bucket reads its own spec. Tint layer 0 gets family.spec().tint(), while any other
        // layer, say 1, gets 0xFFFFFFFF, an opaque white multiplier that leaves that layer's
        // texture colours unchanged.
        for (VoileFluids.Family family : VoileFluids.families()) {
            event.register(
                    (stack, tintIndex) -> tintIndex == 0 ? family.spec().tint() : 0xFFFFFFFF,
                    family.bucket());
        }
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the body on the main thread once parallel mod setup finishes, rather
        // than on the worker thread that fires this event.
        event.enqueueWork(() -> {
            // Both source and flowing blocks render translucent.
            for (VoileFluids.Family family : VoileFluids.families()) {
                ItemBlockRenderTypes.setRenderLayer(family.source(), RenderType.m_110466_());
                ItemBlockRenderTypes.setRenderLayer(family.flowing(), RenderType.m_110466_());
            }
        });
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each line resolves one entity type with get() from its registry holder, which is filled
        // by the time this event fires, and pairs it with a constructor reference. Forge calls
        // that constructor with a renderer context to build the renderer. An entity type added to
        // VoileEntities needs its own line here too.
        event.registerEntityRenderer(VoileEntities.REJETON.get(), CurseRenderers.RejetonRenderer::new);
        event.registerEntityRenderer(VoileEntities.NUEE.get(), CurseRenderers.NueeRenderer::new);
        event.registerEntityRenderer(VoileEntities.RAMPANT.get(), CurseRenderers.RampantRenderer::new);
        event.registerEntityRenderer(VoileEntities.PLEUREUSE.get(), CurseRenderers.PleureuseRenderer::new);
        event.registerEntityRenderer(VoileEntities.MACHOIRE.get(), CurseRenderers.MachoireRenderer::new);
        event.registerEntityRenderer(VoileEntities.VEILLEUR.get(), VeilleurRenderer::new);
        event.registerEntityRenderer(VoileEntities.CHUCHOTEUR.get(), CurseRenderers.ChuchoteurRenderer::new);
        event.registerEntityRenderer(VoileEntities.SUAIRE.get(), CurseRenderers.SuaireRenderer::new);
        event.registerEntityRenderer(VoileEntities.GLANEUR.get(), SculptedCurseRenderers.GlaneurRenderer::new);
        event.registerEntityRenderer(VoileEntities.MEULE.get(), SculptedCurseRenderers.MeuleRenderer::new);
        event.registerEntityRenderer(VoileEntities.CHOEUR.get(), SculptedCurseRenderers.ChoeurRenderer::new);
        event.registerEntityRenderer(VoileEntities.CIERGE.get(), SculptedCurseRenderers.CiergeRenderer::new);
        event.registerEntityRenderer(VoileEntities.RONCE.get(), SculptedCurseRenderers.RonceRenderer::new);
        event.registerEntityRenderer(VoileEntities.FOSSOYEUR.get(), SculptedCurseRenderers.FossoyeurRenderer::new);
        event.registerEntityRenderer(VoileEntities.OSSUAIRE.get(), SculptedCurseRenderers.OssuaireRenderer::new);
        event.registerEntityRenderer(VoileEntities.AIGUILLE.get(), SculptedCurseRenderers.AiguilleRenderer::new);
        event.registerEntityRenderer(VoileEntities.DEUIL.get(), SculptedCurseRenderers.DeuilRenderer::new);
        event.registerEntityRenderer(VoileEntities.ORFEVRE.get(), ThirdBestiaryRenderers.OrfevreRenderer::new);
        event.registerEntityRenderer(VoileEntities.SABLIER.get(), ThirdBestiaryRenderers.SablierRenderer::new);
        event.registerEntityRenderer(VoileEntities.ECHAFAUD.get(), ThirdBestiaryRenderers.EchafaudRenderer::new);
        event.registerEntityRenderer(VoileEntities.VITRAIL.get(), ThirdBestiaryRenderers.VitrailRenderer::new);
        // GardienRenderer and VeilleurRenderer are standalone classes; the other renderers are
        // nested inside grouping classes such as CurseRenderers.
        event.registerEntityRenderer(VoileEntities.GARDIEN.get(), GardienRenderer::new);
        event.registerEntityRenderer(VoileEntities.TRAQUEUR.get(), EventRenderers.TraqueurRenderer::new);
        event.registerEntityRenderer(VoileEntities.COCON.get(), EventRenderers.CoconRenderer::new);
        event.registerEntityRenderer(VoileEntities.DOPPELGANGER.get(), EventRenderers.DoppelgangerRenderer::new);
        // The three boss types use nested classes of BossGeoRenderer named after the boss, with no
        // Renderer suffix.
        event.registerEntityRenderer(VoileEntities.PLEUREUSE_MERE.get(), BossGeoRenderer.Pleureuse::new);
        event.registerEntityRenderer(VoileEntities.COLLECTIONNEUR.get(), BossGeoRenderer.Collectionneur::new);
        event.registerEntityRenderer(VoileEntities.AVEUGLE.get(), BossGeoRenderer.Aveugle::new);
        event.registerEntityRenderer(VoileEntities.ROI_DES_CENDRES.get(), LateBossRenderers.RoiRenderer::new);
        event.registerEntityRenderer(VoileEntities.ENVERS.get(), LateBossRenderers.EnversRenderer::new);
    }
}
