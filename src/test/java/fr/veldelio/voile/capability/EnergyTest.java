/*
 * Drives the Flux key through VoileKeys and the host's tick loop, reading the server capability
 * and comparing it with the client mirror in ClientState and the text of the last drawn frame.
 * enter leaves any current client world before joining, then gives every test player the POUSSEE
 * technique. releaseFlux runs after each test, releasing the key and running one tick so that a
 * held key never carries over into the next test. Drain and speed figures are checked against the
 * values in VoileConfig rather than fixed numbers.
 */
package fr.veldelio.voile.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.client.ClientState;
import fr.veldelio.voile.client.VoileKeys;
import fr.veldelio.voile.progress.Technique;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Énergie maudite : Flux à la touche, coût, sprint, verrou de régénération, synchro vers la jauge. */
class EnergyTest {

    /**
     * Leaving the world first means each test's client view starts from its own fresh join, not
     * from the previous test's player.
     */
    private static ServerPlayer enter(String name) {
        Minecraft.m_91087_().leaveWorld();
        ServerPlayer player = VoileHost.join(name);
        VoileCapabilities.progressOf(player).orElseThrow().setTechnique(Technique.POUSSEE);
        return player;
    }

    @AfterEach
    void releaseFlux() {
        // The extra tick lets the server see the release before the next test starts.
        VoileKeys.FLUX.release();
        VoileHost.tick(1);
    }

    @Test
    void fluxKeyDrainsEnergyShownByTheHud() {
        ServerPlayer player = enter("EnergieFlux");
        ICursedEnergy cap = VoileCapabilities.of(player).orElseThrow();
        // A freshly joined player starts with a full reserve.
        assertEquals(cap.getMaxEnergy(), cap.getEnergy());

        VoileKeys.FLUX.press();
        VoileHost.tick(20);
        assertTrue(cap.isFluxActive());
        assertTrue(cap.getEnergy() < cap.getMaxEnergy());

        VoileKeys.FLUX.release();
        VoileHost.tick(10); // le verrou de régénération fige la réserve, la jauge la rattrape
        assertFalse(cap.isFluxActive());
        assertFalse(ClientState.flux);
        // After ten ticks the HUD mirror must equal the server value, and the frame must contain
        // its integer part as drawn text.
        assertEquals(cap.getEnergy(), ClientState.energy);
        assertTrue(Minecraft.m_91087_().lastFrame.drawn.contains(String.valueOf((int) cap.getEnergy())));
    }

    @Test
    void regenWaitsForTheLockThenFillsToTheMax() {
        ServerPlayer player = enter("EnergieRegen");
        ICursedEnergy cap = VoileCapabilities.of(player).orElseThrow();
        VoileKeys.FLUX.press();
        VoileHost.tick(5);
        VoileKeys.FLUX.release();
        VoileHost.tick(1); // dernier tick payé : le verrou repart de regenLockTicks
        float spent = cap.getEnergy();
        assertTrue(spent < cap.getMaxEnergy());

        // regenLockTicks - 1 ticks after the last paid tick the reserve is still frozen; two more
        // ticks pass the lock and it starts rising, and 40 further ticks refill it to the maximum.
        VoileHost.tick(VoileConfig.CFG.regenLockTicks.get() - 1);
        assertEquals(spent, cap.getEnergy());
        VoileHost.tick(2);
        assertTrue(cap.getEnergy() > spent);
        VoileHost.tick(40);
        assertEquals(cap.getMaxEnergy(), cap.getEnergy());
    }

    @Test
    void sprintingWithFluxDrainsMoreAndSpeedsUp() {
        ServerPlayer player = enter("EnergieSprint");
        ICursedEnergy cap = VoileCapabilities.of(player).orElseThrow();
        // walking is the base movement value read before Flux is on, used as the reference for
        // every speed check.
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        double walking = speed.m_22135_();
        VoileKeys.FLUX.press();
        // This first tick switches Flux on, so both 4-tick windows measured below run with Flux
        // fully active.
        VoileHost.tick(1);

        float before = cap.getEnergy();
        VoileHost.tick(4);
        float walk = before - cap.getEnergy();
        assertEquals(walking, speed.m_22135_());

        player.m_6858_(true);
        before = cap.getEnergy();
        VoileHost.tick(4);
        float sprint = before - cap.getEnergy();
        double flux = VoileConfig.CFG.fluxCostPerSecond.get();
        double extra = VoileConfig.CFG.sprintCostPerSecond.get();
        // Drain per tick follows the per-second costs, so sprinting over walking must equal (flux
        // + extra) / flux; with costs 2 and 1 that ratio is 1.5.
        assertEquals((flux + extra) / flux, sprint / walk, 1e-3);
        assertEquals(walking * (1 + VoileConfig.CFG.sprintSpeedBonus.get()), speed.m_22135_(), 1e-9);

        // Flux relâché : le bonus de vitesse retombe même en sprintant.
        VoileKeys.FLUX.release();
        VoileHost.tick(2);
        assertEquals(walking, speed.m_22135_());
        // Sprinting is turned off so the player's state does not carry into anything that follows.
        player.m_6858_(false);
    }

    @Test
    void emptyReserveRefusesFluxAndShutsItOff() {
        ServerPlayer player = enter("EnergieVide");
        ICursedEnergy cap = VoileCapabilities.of(player).orElseThrow();
        cap.setEnergy(0f);
        // With the lock set, the empty reserve cannot regenerate during the next ticks, so the
        // press must be refused.
        cap.setRegenLock(100); // vient de tout dépenser
        VoileKeys.FLUX.press();
        VoileHost.tick(1);
        assertFalse(cap.isFluxActive());
        VoileKeys.FLUX.release();
        VoileHost.tick(1);

        // Une miette d'énergie : le Flux s'allume, puis s'éteint seul quand un tick n'est plus payable.
        cap.setEnergy(0.55f);
        VoileKeys.FLUX.press();
        VoileHost.tick(1);
        assertTrue(cap.isFluxActive());
        assertTrue(ClientState.flux);
        VoileHost.tick(3); // deux ticks payés, le troisième non : extinction et synchro dans ce même tick
        assertFalse(cap.isFluxActive());
        assertFalse(ClientState.flux);
    }
}
