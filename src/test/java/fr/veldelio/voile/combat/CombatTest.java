package fr.veldelio.voile.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientPanache;
import fr.veldelio.voile.client.ClientState;
import fr.veldelio.voile.client.GameFeel;
import fr.veldelio.voile.client.VoileKeys;
import fr.veldelio.voile.difficulty.Menace;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.entity.curse.Rejeton;
import fr.veldelio.voile.progress.Technique;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 7 : le combat. Tout se passe au point d'apparition (chunk d'origine, ouvert). */
class CombatTest {

    private final List<ServerPlayer> joined = new ArrayList<>();
    private final List<LivingEntity> spawned = new ArrayList<>();

    /** Le client quitte la session précédente ; une technique déjà choisie évite l'écran de choix. */
    private ServerPlayer join(String name) {
        Minecraft.m_91087_().leaveWorld();
        ServerPlayer player = VoileHost.join(name);
        VoileCapabilities.progressOf(player).orElseThrow().setTechnique(Technique.POUSSEE);
        joined.add(player);
        return player;
    }

    @AfterEach
    void leave() {
        for (KeyMapping key : List.of(VoileKeys.FLUX, Minecraft.m_91087_().f_91066_.f_92089_)) key.release();
        spawned.forEach(LivingEntity::m_146870_);
        joined.forEach(VoileHost.SERVER.m_6846_()::logout);
        Minecraft.m_91087_().leaveWorld();
    }

    /** Un Rejeton sans IA, à deux blocs du joueur, exempté de la Menace des autres joueurs du monde partagé. */
    private Rejeton rejeton(ServerPlayer player) {
        Rejeton mob = VoileEntities.REJETON.get().m_20615_(player.m_9236_());
        mob.m_6034_(player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
        mob.m_21557_(true);
        Menace.exempte(mob);
        player.m_9236_().m_7967_(mob);
        spawned.add(mob);
        return mob;
    }

    private static ICursedEnergy energy(ServerPlayer player) {
        return VoileCapabilities.of(player).orElseThrow();
    }

    /** Le joueur frappe : dégât de mêlée porté directement par lui. Renvoie les PV ôtés. */
    private static float hit(ServerPlayer player, LivingEntity victim, float amount) {
        float before = victim.m_21223_();
        victim.m_6469_(player.m_269291_().m_269333_(player), amount);
        return before - victim.m_21223_();
    }

    /** Appui sur la touche de Flux, puis {@code ticks} ticks avant le coup. */
    private static void pressFlux(int ticks) {
        VoileKeys.FLUX.press();
        VoileHost.tick(ticks);
    }

    /** Relâche le Flux et laisse passer l'invulnérabilité de la cible. */
    private static void releaseFlux() {
        VoileKeys.FLUX.release();
        VoileHost.tick(11);
    }

    /**
     * Appui sur le Flux puis coup dans la fenêtre : coût payé, dégât ×1,8, « frappe » accordé,
     * chiffre de dégât, marqueur de coup et jauge de Panache côté client.
     */
    @Test
    void aStrikeInTheFluxWindowHitsHarderAndReachesTheClient() {
        // Hors fenêtre parfaite, la chance de Coup Noir est de 3 % : s'il tombe, on reprend avec un
        // joueur neuf.
        for (int i = 0; i < 5; i++) {
            ServerPlayer player = join("CombatFrappe" + i);
            Rejeton mob = rejeton(player);
            pressFlux(5);
            assertTrue(energy(player).isFluxActive(), "PacketFluxState doit allumer le Flux");
            float before = energy(player).getEnergy();
            Minecraft.m_91087_().f_91062_.drawn.clear();
            float dealt = hit(player, mob, 2f);
            if (energy(player).getBlackFlashChain() > 0) continue;

            assertEquals(2f * 1.8f, dealt, 1e-4);
            assertEquals(12f, before - energy(player).getEnergy(), 1e-4);
            assertTrue(VoileHost.awarded(player, "frappe"));
            assertTrue(GameFeel.hasMarker(), "PacketJuice doit atteindre le client");
            assertEquals(11f * 1.25f / 30f, ClientPanache.part, 1e-4, "PacketPanache : geste FRAPPE");
            VoileHost.tick(1);
            assertTrue(Minecraft.m_91087_().f_91062_.drawn.contains("4"), "PacketDamageNumber doit s'afficher");
            return;
        }
        throw new AssertionError("cinq Coups Noirs de suite à 3 %");
    }

    /** Hors fenêtre, ou sans l'énergie du coût, le coup passe tel quel et rien n'est payé. */
    @Test
    void aStrikeOutsideTheWindowOrWithoutEnergyIsPlain() {
        ServerPlayer player = join("CombatSimple");
        Rejeton mob = rejeton(player);

        pressFlux(9); // la fenêtre dure 7 ticks
        float before = energy(player).getEnergy();
        assertEquals(2f, hit(player, mob, 2f), 1e-4);
        assertEquals(before, energy(player).getEnergy(), 1e-4);
        releaseFlux();

        energy(player).setEnergy(6f);
        pressFlux(5);
        before = energy(player).getEnergy();
        assertTrue(energy(player).isFluxActive());
        assertEquals(2f, hit(player, mob, 2f), 1e-4);
        assertEquals(before, energy(player).getEnergy(), 1e-4);
        assertFalse(VoileHost.awarded(player, "frappe"));
    }

    /**
     * Coups Noirs enchaînés : la chaîne monte à 3 (« coup_noir » puis « chaine_noire »), la cible est
     * figée le temps du hit-stop, le client joue la séquence ; hors de la fenêtre de chaîne, elle repart à 1.
     */
    @Test
    void chainedBlackFlashesFreezeTheTargetAndReachTheClient() {
        ServerPlayer player = join("CombatCoupNoir");
        energy(player).setEnergy(energy(player).getMaxEnergy());
        Rejeton mob = rejeton(player);
        mob.m_21557_(false);

        BlackFlash.promise(player);
        pressFlux(1);
        float dealt = hit(player, mob, 0.2f);
        assertEquals(0.2f * 1.8f * 2.5f, dealt, 1e-4);
        assertEquals(1, energy(player).getBlackFlashChain());
        assertTrue(VoileHost.awarded(player, "coup_noir"));
        assertTrue(ClientState.isFlashing(), "PacketBlackFlash doit atteindre le client");
        assertTrue(mob.m_21525_(), "hit-stop : l'IA est coupée");
        VoileHost.tick(6);
        assertFalse(mob.m_21525_(), "dégel après 6 ticks, IA rendue");
        mob.m_21557_(true); // qu'il ne frappe pas le joueur pendant la suite
        releaseFlux();

        for (int chain = 2; chain <= 3; chain++) {
            BlackFlash.promise(player);
            pressFlux(1);
            hit(player, mob, 0.2f);
            assertEquals(chain, energy(player).getBlackFlashChain());
            releaseFlux();
        }
        assertTrue(VoileHost.awarded(player, "chaine_noire"));

        VoileHost.tick(100); // au-delà de la fenêtre de chaîne
        BlackFlash.promise(player);
        pressFlux(1);
        hit(player, mob, 0.2f);
        assertEquals(1, energy(player).getBlackFlashChain());
    }

    /** Dans le Flux, un coup subi perd 45 % et ne repousse pas ; hors Flux, il passe entier. */
    @Test
    void theFluxCutsTheHitTakenAndStopsKnockback() {
        ServerPlayer player = join("CombatDefense");
        Rejeton mob = rejeton(player);

        float health = player.m_21223_();
        player.m_20256_(Vec3.f_82478_);
        player.m_6469_(mob.m_269291_().m_269333_(mob), 4f);
        assertEquals(4f, health - player.m_21223_(), 1e-4);
        assertTrue(player.m_20184_().m_82556_() > 0, "hors Flux, le coup repousse");
        VoileHost.tick(11);

        pressFlux(1);
        health = player.m_21223_();
        player.m_20256_(Vec3.f_82478_);
        player.m_6469_(mob.m_269291_().m_269333_(mob), 4f);
        assertEquals(4f * 0.55f, health - player.m_21223_(), 1e-4);
        assertEquals(Vec3.f_82478_, player.m_20184_());
    }

    /** Sauter dans le Flux : PacketDash, un pas de 20 d'énergie dans le sens du regard ; délai, et rien hors Flux. */
    @Test
    void jumpingInTheFluxDashesForwardOnce() {
        ServerPlayer player = join("CombatPas");
        KeyMapping jump = Minecraft.m_91087_().f_91066_.f_92089_;
        player.m_146922_(0f); // regard vers +Z
        player.m_146926_(0f);
        pressFlux(1);

        float before = energy(player).getEnergy();
        jump.press();
        VoileHost.tick(1);
        assertEquals(20f, before - energy(player).getEnergy(), 0.5f);
        assertEquals(0.0, player.m_20184_().f_82479_, 1e-6);
        assertEquals(1.05, player.m_20184_().f_82481_, 1e-6);

        // Relâcher puis resauter dans les 12 ticks : refusé.
        jump.release();
        VoileHost.tick(1);
        before = energy(player).getEnergy();
        jump.press();
        VoileHost.tick(1);
        assertEquals(0f, before - energy(player).getEnergy(), 0.5f);
        jump.release();

        VoileKeys.FLUX.release();
        VoileHost.tick(20);
        before = energy(player).getEnergy();
        jump.press();
        VoileHost.tick(1);
        assertTrue(energy(player).getEnergy() >= before, "hors Flux, sauter ne coûte rien");
    }

    /**
     * Panache : un geste neuf compte ×1,25, une répétition ×0,3 ; le rang monte et s'annonce, un
     * coup encaissé coupe la jauge de moitié. Le client suit par PacketPanache.
     */
    @Test
    void panacheRewardsVarietyAndBleedsOnHitsTaken() {
        ServerPlayer player = join("CombatPanache");
        Panache.geste(player, Panache.Geste.COUP_NOIR);            // 42,5 : rang D
        assertEquals(1, ClientPanache.rang);
        assertTrue(player.messages.stream().map(Component::getString)
                .anyMatch(s -> s.startsWith("voile.panache.rang")));
        Panache.geste(player, Panache.Geste.COUP_NOIR);            // + 10,2 = 52,7 : encore D
        assertEquals(1, ClientPanache.rang);
        Panache.geste(player, Panache.Geste.DOMAINE);              // + 32,5 = 85,2 : encore D
        Panache.geste(player, Panache.Geste.MISE_A_MORT);          // + 18,75 = 103,95 : rang C
        assertEquals(2, ClientPanache.rang);

        player.m_6469_(player.m_269291_().m_269425_(), 2f);        // 51,975 : retour en D
        assertEquals(1, ClientPanache.rang);
        assertEquals(1, Panache.rang(player));
    }
}
