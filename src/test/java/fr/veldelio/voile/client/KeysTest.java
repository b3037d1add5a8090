/*
 * Checks how the Voile key bindings act on the client: the grimoire key opens a ProgressScreen, a
 * second key pressed while that screen is up is dropped, jump dashes only under Flux, and opening
 * a screen cuts the Flux. Each test starts through enter(), which leaves the previous world, joins
 * a fresh player and gives it a technique. releaseAll then resets the key and screen state kept on
 * the shared static MC, so no press carries over into the next test.
 */
package fr.veldelio.voile.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.progress.Technique;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Les touches du Voile, comme ClientEvents les lit. */
class KeysTest {

    /**
     * Shared by every test, so pressed keys and the open screen outlive a test unless releaseAll
     * resets them.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Leaving first means the joined player starts in a new session; setting POUSSEE up front
     * keeps the technique choice screen from opening on its own after the join.
     */
    private static ServerPlayer enter(String name) {
        MC.leaveWorld();
        ServerPlayer player = VoileHost.join(name);
        VoileCapabilities.progressOf(player).orElseThrow().setTechnique(Technique.POUSSEE);
        return player;
    }

    @AfterEach
    void releaseAll() {
        // The fifth binding is the one the dash test presses as jump; releasing it too keeps a
        // held jump from dashing in the next test.
        for (KeyMapping key : new KeyMapping[] {VoileKeys.FLUX, VoileKeys.SWAP, VoileKeys.GRIMOIRE,
                VoileKeys.SKILLS, MC.f_91066_.f_92089_}) {
            key.release();
        }
        MC.m_91152_(null);
        // One tick lets the client see the releases before the next test presses anything.
        VoileHost.tick(1);
    }

    @Test
    void grimoireKeyOpensTheGrimoireOnlyWithoutAScreen() {
        enter("ClavierGrimoire");
        VoileKeys.GRIMOIRE.press();
        VoileHost.tick(1);
        assertInstanceOf(ProgressScreen.class, MC.f_91080_);

        // Arbre pressé pendant le grimoire : le clic est perdu, pas remis à plus tard.
        VoileKeys.SKILLS.press();
        VoileHost.tick(1);
        assertInstanceOf(ProgressScreen.class, MC.f_91080_);
        MC.m_91152_(null);
        VoileHost.tick(1);
        // Still null after a tick with no screen, so the SKILLS press was dropped, not queued
        // until the grimoire closed.
        assertNull(MC.f_91080_);
    }

    @Test
    void jumpDashesOnlyUnderFluxAndOncePerPress() {
        ServerPlayer player = enter("ClavierDash");
        ICursedEnergy cap = VoileCapabilities.of(player).orElseThrow();
        MC.f_91066_.f_92089_.press();
        VoileHost.tick(1);
        MC.f_91066_.f_92089_.release();
        assertEquals(cap.getMaxEnergy(), cap.getEnergy()); // saut sans Flux : saut normal

        VoileKeys.FLUX.press();
        VoileHost.tick(1);
        float before = cap.getEnergy();
        MC.f_91066_.f_92089_.press();
        VoileHost.tick(20); // maintenu au-delà du délai du pas : un seul pas
        float spent = before - cap.getEnergy();
        // One dash costs 20; the range [20, 40) allows for energy drift over 20 ticks but would
        // fail on a second dash, which would reach 40.
        assertTrue(spent >= 20f && spent < 40f, "dépense " + spent);
    }

    @Test
    void openScreenReleasesFlux() {
        ServerPlayer player = enter("ClavierEcran");
        ICursedEnergy cap = VoileCapabilities.of(player).orElseThrow();
        VoileKeys.FLUX.press();
        VoileHost.tick(1);
        assertTrue(cap.isFluxActive());
        // After one tick of Flux the strike window is already counting down.
        assertTrue(ClientState.windowTicks > 0);

        MC.m_91152_(new ProgressScreen());
        VoileHost.tick(1);
        assertFalse(cap.isFluxActive());
        // Opening the screen turns the Flux off and also zeroes the window, so no stale window
        // outlives the Flux.
        assertEquals(0, ClientState.windowTicks);
    }
}
