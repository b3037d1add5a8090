/*
 * Tests technique selection and casting through client input. A fresh player without a technique
 * gets the choice screen after joining, and clicks on computed card positions pick a starter. Flux
 * plus the use key casts it, and the FORME key cycles its form. A catalyst reopens the choice and
 * pays for a change. lanceur and lance set up a player with a known technique and cast once, for
 * tests of the second-slot refusal, the freeze from GEL and a free cast during an event.
 */
package fr.veldelio.voile.technique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientTechnique;
import fr.veldelio.voile.client.TechniqueChoiceScreen;
import fr.veldelio.voile.client.VoileKeys;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.entity.curse.Rejeton;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketChooseTechnique;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Forme;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.worldevent.EventManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 5 : choix à la connexion, lancer (Flux + utiliser), formes, échange au catalyseur. */
class TechniqueJobTest {

    /**
     * One client handle is shared by every test in the class.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /** Coin haut gauche de la carte i de la grille des techniques (géométrie de l'écran, 854 × 480). */
    private static int[] card(int i) {
        // Rows come from the larger of the starter and inherited counts, rounded up to groups of
        // four. The panel is 440 wide and centred in 854, so left is 207. With 2 rows, top is (480
        // - 168) / 2 = 156, and card 1 lands at (321, 210), two pixels inside its corner.
        int rows = (Math.max(Technique.starters().length, Technique.heritees().length) + 3) / 4;
        int left = (854 - 440) / 2, top = (480 - (52 + rows * 38 + 40)) / 2;
        return new int[] { left + 4 + (i % 4) * 108 + 2, top + 52 + (i / 4) * 38 + 2 };
    }

    @Test
    void choiceAtLoginCastFormeAndCatalystExchange() {
        MC.m_91152_(null);
        ServerPlayer player = VoileHost.join("Technicien");
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        ICursedEnergy energy = VoileCapabilities.of(player).orElseThrow();

        // Sans technique, le choix s'ouvre de lui-même peu après l'entrée en monde.
        VoileHost.tick(45);
        // After 45 ticks, the choice screen must have opened by itself because the player has no
        // technique yet.
        assertInstanceOf(TechniqueChoiceScreen.class, MC.f_91080_);
        int[] first = card(0);
        MC.mouseClicked(first[0], first[1], 0);
        assertEquals(Technique.starters()[0], p.getTechnique());
        assertNull(MC.f_91080_);

        // Flux + utiliser : la technique part, l'énergie est payée, le HUD passe en recharge.
        float before = energy.getEnergy();
        VoileKeys.FLUX.press();
        // Flux is held while the use key is tapped for one tick, which is what triggers the cast.
        MC.f_91066_.f_92095_.press();
        VoileHost.tick(1);
        MC.f_91066_.f_92095_.release();
        assertTrue(energy.isFluxActive());
        // The 0.01 margin absorbs rounding, while still requiring at least the technique's cost to
        // be paid.
        assertTrue(energy.getEnergy() <= before - p.getTechnique().cost() + 0.01f);
        assertTrue(ClientTechnique.onCooldown());
        // While on cooldown, the HUD must not draw the cast hint.
        assertFalse(MC.lastFrame.drawn.contains("voile.hud.technique_hint"));
        VoileKeys.FLUX.release();
        VoileHost.tick(1);

        // Touche FORME : la roue passe à la forme suivante, côté serveur aussi.
        Forme forme = p.getTechnique().forme(p.getForme());
        VoileKeys.FORME.press();
        VoileHost.tick(1);
        VoileKeys.FORME.release();
        assertNotEquals(forme, p.getForme());

        // Le catalyseur ouvre l'échange ; choisir une autre technique consomme un catalyseur.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(VoileItems.CATALYSEUR.get(), 2));
        player.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(TechniqueChoiceScreen.class, MC.f_91080_);
        int[] second = card(1);
        MC.mouseClicked(second[0], second[1], 0);
        assertEquals(Technique.starters()[1], p.getTechnique());
        assertEquals(1, player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
    }

    /** Un joueur neuf à x, sa technique déjà choisie, sans écran ouvert. */
    private static ServerPlayer lanceur(String name, int x, Technique technique) {
        VoileHost.openAround(x, 1);
        ServerPlayer player = VoileHost.join(name);
        player.m_6021_(x + 0.5, 64, 0.5);
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        p.setTechnique(technique);
        // The sync sends the chosen technique to the client before any input is simulated.
        VoileNetwork.toPlayer(player, new PacketSyncProgress(p));
        MC.m_91152_(null);
        return player;
    }

    /** Flux + utiliser, le temps d'un tick. */
    private static void lance() {
        VoileKeys.FLUX.press();
        MC.f_91066_.f_92095_.press();
        VoileHost.tick(1);
        MC.f_91066_.f_92095_.release();
        VoileKeys.FLUX.release();
    }

    @Test
    void theMainTechniqueRefusesTheOneHeldInTheSecondSlot() {
        ServerPlayer player = lanceur("TechnicienSecond", 134000, Technique.ECLAT);
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        p.grantSecondSlot();
        p.setSecondary(Technique.BRAISE);
        TechniqueExchange.grant(player);
        // Asking for BRAISE as the main technique while it sits in the second slot is refused. The
        // exchange right granted above must remain unspent.
        VoileNetwork.toServer(new PacketChooseTechnique(Technique.BRAISE, false));
        VoileHost.tick(1);
        assertEquals(Technique.ECLAT, p.getTechnique());
        assertTrue(VoileHost.told(player, "voile.technique.same"));
        assertTrue(TechniqueExchange.has(player), "le droit d'échange n'est pas dépensé");
    }

    @Test
    void gelAddsTwoHundredToTheFrozenTicksOfWhatItCatches() {
        ServerPlayer player = lanceur("TechnicienGel", 130000, Technique.GEL);
        Rejeton cible = VoileEntities.REJETON.get().m_20615_(player.m_9236_());
        cible.m_6034_(player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
        cible.m_21557_(true);
        player.m_9236_().m_7967_(cible);

        lance();
        // The target starts with no frozen ticks, so one GEL cast must leave exactly 200.
        assertEquals(200, cible.m_146888_());
        cible.m_146870_();
    }

    @Test
    void aFreeCastBeforeAnyPaidOneShowsNoCooldown() {
        ServerPlayer player = lanceur("TechnicienEcho", 132000, Technique.ECLAT);
        // The event command runs as the player and starts echo_inne, under which the next cast is
        // free.
        VoileHost.SERVER.m_129892_().m_230957_(player.m_20203_(), "/voile event start echo_inne");
        List<SoundEvent> sounds = player.m_284548_().sounds;
        int before = sounds.size();
        lance();
        // Events are stopped right after the cast so that they cannot affect other tests.
        EventManager.stopAll(VoileHost.SERVER);
        // Only sounds played after the cast are searched, so earlier sounds cannot satisfy the
        // check.
        assertTrue(sounds.subList(before, sounds.size()).contains(SoundEvents.f_276532_), "lancer gratuit");
        assertEquals(0, ClientTechnique.remainingTicks());
    }
}
