/*
 * Follows client-side drawing code on the test host: renderers for every entity type registered
 * under "voile", visual effects and domain domes that arrive as packets and then expire, the
 * Nuee's load carried through synched entity data, the music manager's combat memory, and the fog
 * events driven by server weather. Packets go out through VoileNetwork.toPlayer, their client
 * state is read straight from Vfx and DomainFx, and VoileHost.tick advances server and client
 * together. Tests that move the player use separate far x positions, some opened with
 * VoileHost.openAround, so their domes and entities do not overlap.
 */
package fr.veldelio.voile.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.fx.DomainFx;
import fr.veldelio.voile.client.fx.Vfx;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.entity.curse.Nuee;
import fr.veldelio.voile.entity.curse.Rejeton;
import fr.veldelio.voile.grade.ExamManager;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketDomain;
import fr.veldelio.voile.network.PacketVfx;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.weather.VoileWeather;
import fr.veldelio.voile.weather.WeatherManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Job 29 : le dessin, suivi à travers le code (le stand-in ne dessine rien). */
class DrawingTest {

    /**
     * The single client instance whose renderers, level and screen the tests use.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /** Chaque type d'entité du mod a son rendu, qui se construit et passe une image sur une entité neuve. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyEntityTypeHasARendererThatDrawsAFrame() {
        ServerPlayer p = VoileHost.join("DessinRendu");
        int checked = 0;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            var key = ForgeRegistries.ENTITY_TYPES.getKey(type);
            // Only entity types whose registry key belongs to "voile" are checked; vanilla types
            // are skipped.
            if (!key.m_135827_().equals("voile")) {
                continue;
            }
            EntityRendererProvider provider = EntityRenderersEvent.RegisterRenderers.PROVIDERS.get(type);
            assertNotNull(provider, "pas de rendu pour " + key);
            EntityRenderer renderer = provider.m_174009_(new EntityRendererProvider.Context());
            Entity entity = type.m_20615_(p.m_9236_());
            // A type whose factory returns no entity is skipped without counting; checked > 0 then
            // guarantees that at least one renderer actually drew.
            if (entity != null) {
                entity.m_6034_(p.m_20185_() + 3, p.m_20186_(), p.m_20189_());
                // Renders one frame of the fresh entity placed 3 blocks from the player, at
                // partial tick 0.5, through a new pose stack and the client's buffer source.
                renderer.m_7392_(entity, 0f, 0.5f, new PoseStack(), MC.m_91269_().m_110104_(), 0xF000F0);
                assertNotNull(renderer.m_5478_(entity), key.toString());
                checked++;
            }
        }
        assertTrue(checked > 0);
    }

    /** Un effet et un dôme arrivent par leurs paquets, passent les images, puis s'en vont ; le dôme teinte le dedans. */
    @Test
    void vfxAndDomainDomesComeFromPacketsAndLeave() {
        ServerPlayer p = VoileHost.join("DessinDome");
        Vfx.reset();
        // The effect is still alive after 5 ticks and gone by 10, matching the final argument of
        // 10.
        VoileNetwork.toPlayer(p, new PacketVfx((byte) 0, 0x8A3468, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(),
                0f, 0.1f, 0f, 1.5f, 10));
        assertEquals(1, Vfx.live().size());
        VoileHost.tick(5);
        assertEquals(1, Vfx.live().size());
        VoileHost.tick(5);
        assertTrue(Vfx.live().isEmpty());

        UUID id = UUID.randomUUID();
        // A dome of radius 12 with a colour and a duration of 200; the point 2 blocks from the
        // player is well inside, so its strength and colour come from this dome.
        VoileNetwork.toPlayer(p, new PacketDomain((byte) 0, id, p.m_20185_(), p.m_20186_(), p.m_20189_(), 12f,
                0x3C7CC4, 200, (byte) 1));
        VoileHost.tick(3);
        Vec3 at = p.m_20182_().m_82520_(2, 0, 0);
        assertTrue(DomainFx.insideStrength(at) > 0.5f);
        assertEquals(0x3C7CC4, DomainFx.insideColour(at) & 0xFFFFFF);
        // Closing drops the inside strength to zero at once, and after 20 more ticks no dome
        // remains at all.
        VoileNetwork.toPlayer(p, PacketDomain.close(id));
        assertEquals(0f, DomainFx.insideStrength(at));
        VoileHost.tick(20);
        assertFalse(DomainFx.any());
    }

    /** Un dôme dont la durée s'écoule se ferme seul chez le client ; celui de l'examen reste. */
    @Test
    void aDomeWhoseTimeRunsOutClosesOnTheClientWithoutTheServersClose() {
        ServerPlayer p = VoileHost.join("DessinDomeFin");
        p.m_6021_(150000.5, 64, 0.5);
        UUID court = UUID.randomUUID(), examen = UUID.randomUUID();
        // The two centres are 40 blocks apart and each dome has radius 10, so each point lies
        // inside only its own dome.
        Vec3 a = new Vec3(150000.5, 65, 0.5), b = new Vec3(150040.5, 65, 0.5);
        VoileNetwork.toPlayer(p, new PacketDomain((byte) 0, court, a.f_82479_, a.f_82480_, a.f_82481_, 10f,
                0x3C7CC4, 30, (byte) 1));
        VoileNetwork.toPlayer(p, new PacketDomain((byte) 0, examen, b.f_82479_, b.f_82480_, b.f_82481_, 10f,
                0x3C7CC4, Integer.MAX_VALUE, (byte) 1));
        // The short dome lasts 30 ticks: still present after 29, gone after 49 with no close ever
        // sent, while the MAX_VALUE exam dome stays.
        VoileHost.tick(29);
        assertTrue(DomainFx.insideStrength(a) > 0f);
        VoileHost.tick(20);   // aucune fermeture du serveur n'arrive
        assertEquals(0f, DomainFx.insideStrength(a));
        assertTrue(DomainFx.insideStrength(b) > 0f, "le dôme de l'examen reste jusqu'à sa fermeture");
        // Closes the exam dome so it does not leak into later tests.
        VoileNetwork.toPlayer(p, PacketDomain.close(examen));
    }

    /** Pendant l'examen, le domaine du candidat se dessine, et sa fin laisse le dôme de l'examen. */
    @Test
    void theCandidatesDomainAndTheExamDomeAreDrawnApart() {
        int x = 152000;
        VoileHost.openAround(x, 4);
        ServerPlayer p = VoileHost.join("DessinDomeExamen");
        p.m_6021_(x + 0.5, 64, 0.5);
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElseThrow();
        prog.setTechnique(Technique.ECLAT);
        prog.setSkillRank(Skills.TECH_DOMAINE, 1);
        prog.setLevel(8);
        prog.setDeepestRing(2);
        for (int i = 0; i < 25; i++) {
            prog.addGradeKill(4);
        }
        VoileHost.tick(1);
        // Closes any screen the first tick opened, before the convocation item is used to start
        // the exam.
        MC.m_91152_(null);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(VoileItems.CONVOCATION.get()));
        p.useItem(InteractionHand.MAIN_HAND);
        p.m_6021_(x + 10.5, 64, 0.5);   // dans l'arène (rayon 18)
        VoileCapabilities.of(p).orElseThrow().setEnergy(VoileCapabilities.of(p).orElseThrow().getMaxEnergy());
        VoileKeys.DOMAIN.press();
        VoileHost.tick(1);
        VoileKeys.DOMAIN.release();
        // x + 19.5 is 19 blocks from the arena centre at x + 0.5, beyond its radius of 18, so any
        // strength there comes from the candidate's domain.
        assertTrue(DomainFx.insideStrength(new Vec3(x + 19.5, 65, 0.5)) > 0f, "le domaine, au-delà de l'arène");
        // Two ticks past the domain's duration the candidate's dome has ended; the exam dome must
        // remain until the exam is aborted.
        VoileHost.tick(Skills.domainDuration(prog) + 2);
        Vec3 arene = new Vec3(x + 0.5, 65, 0.5);
        assertTrue(ExamManager.isSitting(p));
        assertTrue(DomainFx.insideStrength(arene) > 0f, "la fin du domaine laisse le dôme de l'examen");
        ExamManager.abort(p);
        assertEquals(0f, DomainFx.insideStrength(arene));
    }

    /** La charge de la Nuée passe par ses données synchronisées, d'où un vrai client bâtit la sienne. */
    @Test
    void theNueesLoadReachesTheClientThroughItsSynchedData() throws ReflectiveOperationException {
        int x = 154000;
        VoileHost.openAround(x, 2);
        ServerPlayer p = VoileHost.join("DessinNuee");
        p.m_6021_(x + 8.5, 64, 0.5);
        ServerLevel level = p.m_284548_();
        Nuee nuee = VoileEntities.NUEE.get().m_20615_(level);
        nuee.m_6034_(x + 0.5, 64, 0.5);
        level.m_7967_(nuee);
        // A single item stack on the Nuee's spot; after 20 ticks the client copy must report a
        // load of 1.
        level.m_7967_(new ItemEntity(level, x + 0.5, 64, 0.5, new ItemStack(Items.f_42415_)));
        VoileHost.tick(20);
        Nuee vue = vue(nuee);
        assertEquals(1, vue.getLoad(), "une pile volée : le client la dessine à 0,55");

        // Saving to NBT and loading into a new entity must keep the load, checked again through a
        // client copy.
        CompoundTag tag = new CompoundTag();
        nuee.m_7380_(tag);
        Nuee relue = VoileEntities.NUEE.get().m_20615_(level);
        relue.m_7378_(tag);
        assertEquals(1, vue(relue).getLoad(), "relue du NBT");

        // The client copy shares the server entity's data object, so the load returned on death
        // shows without copying again.
        nuee.m_6469_(p.m_269291_().m_269425_(), 1000f);
        assertEquals(0, vue.getLoad(), "tout rendu à sa mort");
    }

    /** La Nuée que bâtit un vrai client : il ne reçoit de l'entité du serveur que ses données synchronisées. */
    private static Nuee vue(Nuee serveur) throws ReflectiveOperationException {
        Nuee vue = VoileEntities.NUEE.get().m_20615_(MC.f_91073_);
        Field donnees = Entity.class.getDeclaredField("f_19804_");
        donnees.setAccessible(true);
        donnees.set(vue, donnees.get(serveur));
        return vue;
    }

    /** Un coup porté ou reçu par le joueur local met la musique au combat ; LivingHurtEvent reste au serveur. */
    @Test
    void blowsStruckOrTakenByTheLocalPlayerSetTheCombatMemory() throws ReflectiveOperationException {
        ServerPlayer p = VoileHost.join("DessinMusique");
        p.m_6021_(156000.5, 64, 0.5);
        Rejeton mob = VoileEntities.REJETON.get().m_20615_(p.m_9236_());
        mob.m_6034_(156002.5, 64, 0.5);
        mob.m_21557_(true);
        p.m_9236_().m_7967_(mob);
        // combatTicks is private and static, so it is read by reflection; reset clears it before
        // each half so each blow is checked on its own.
        Field memoire = MusicManager.class.getDeclaredField("combatTicks");
        memoire.setAccessible(true);

        MusicManager.reset();
        mob.m_6469_(p.m_269291_().m_269333_(p), 1f);
        VoileHost.tick(1);
        assertTrue(memoire.getInt(null) > 0, "coup porté");

        MusicManager.reset();
        p.m_6469_(mob.m_269291_().m_269333_(mob), 1f);
        VoileHost.tick(1);
        assertTrue(memoire.getInt(null) > 0, "coup reçu");
        // The mob is removed so it does not linger near later tests.
        mob.m_146870_();
    }

    /** Une météo du serveur fond le brouillard vers sa teinte et le rapproche ; le logo passe avec l'écran-titre. */
    @Test
    void weatherTintsTheFogAndTheTitleScreenDraws() {
        VoileHost.join("DessinMeteo");
        VoileWeather weather = VoileWeather.BRUME_DE_VOILE;
        WeatherManager.set(VoileHost.SERVER, weather, 2000);
        try {
            // 60 ticks at 0.02 per tick is 1.2, enough for the fade to reach the weather's full
            // strength before the fog is checked.
            VoileHost.tick(60);   // l'intensité monte de 0,02 par tick
            var colour = new ViewportEvent.ComputeFogColor(MC.f_91063_.m_109153_(), 0, 0.75f, 0.85f, 1.0f);
            MinecraftForge.EVENT_BUS.post(colour);
            // Red comes from bits 16 to 23 of fogColor and blue from the low 8 bits, each divided
            // by 255 to the 0 to 1 range of the event.
            assertEquals(((weather.fogColor() >> 16) & 0xFF) / 255f, colour.getRed(), 0.01f);
            assertEquals((weather.fogColor() & 0xFF) / 255f, colour.getBlue(), 0.01f);
            // The far plane given as 192 must come back nearer once the weather's fog applies.
            var fog = new ViewportEvent.RenderFog(MC.f_91063_.m_109153_(), 0, 0f, 192f);
            MinecraftForge.EVENT_BUS.post(fog);
            assertTrue(fog.getFarPlaneDistance() < 192f);
        } finally {
            // Clearing in finally keeps the weather from affecting other tests even when an
            // assertion fails.
            WeatherManager.clear(VoileHost.SERVER);
        }

        // The title screen is shown for one tick so its drawing runs, then closed.
        MC.m_91152_(new TitleScreen());
        VoileHost.tick(1);
        MC.m_91152_(null);
    }
}
