/*
 * Exercises the pact system end to end on the shared host, covering binding, summoning, recall,
 * cycling, upkeep, kill XP and death. The helpers set up a fresh player holding a Reliquaire in an
 * opened area, plus a weakened creature two blocks in front of that player. Each test then drives
 * the pact through item use, entity interaction or direct PactManager calls. Server state is read
 * from the progress capability and PactManager.dehors, and client state from ClientPacte and the
 * texts drawn in the last frame. Each test uses its own player name and x coordinate so pacts from
 * different tests never meet.
 */
package fr.veldelio.voile.pact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientPacte;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.item.VoileItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 14 : le Reliquaire lie, invoque, rappelle et fait tourner les pactes ; entretien, XP, HUD. */
class PactTest {

    /**
     * The area is opened before the join so the player lands in a usable region. Messages are
     * cleared last so that later VoileHost.told checks only see what the test itself triggered.
     */
    private static ServerPlayer joueur(String name, int x) {
        VoileHost.openAround(x, 1);
        ServerPlayer p = VoileHost.join(name);
        p.m_6021_(x + 0.5, 64, 0.5);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(VoileItems.RELIQUAIRE.get()));
        p.messages.clear();
        return p;
    }

    private static IVoileProgress progress(ServerPlayer p) {
        // orElseThrow makes a test fail at once if the player has no progress capability, instead
        // of failing later on a null.
        return VoileCapabilities.progressOf(p).orElseThrow();
    }

    /** Une créature affaiblie devant le joueur. */
    private static Mob proie(ServerPlayer p, EntityType<? extends Mob> type, float share) {
        ServerLevel level = p.m_284548_();
        Mob mob = type.m_20615_(level);
        mob.m_7678_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_(), 0, 0);
        level.m_7967_(mob);
        // share is the fraction of maximum health left: on a 20-health mob, 0.2f leaves 4 health,
        // while 1f leaves it at full, which binding refuses.
        mob.m_21153_(mob.m_21233_() * share);
        return mob;
    }

    private static boolean hudShowsPact() {
        // Matches any drawn text whose key starts with voile.pacte, so it only tells whether some
        // pact HUD text rendered in the latest frame.
        return Minecraft.m_91087_().lastFrame.drawn.stream().anyMatch(t -> t.startsWith("voile.pacte"));
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends Mob> type(String name) {
        // The cast is unchecked, so every name passed here must be a registered mob type.
        return (EntityType<? extends Mob>) VoileEntities.byName(name);
    }

    @Test
    void theReliquaireBindsAWeakenedCurseThenSummonsAndRecallsIt() {
        ServerPlayer p = joueur("PacteLieur", 100000);
        Mob pleureuse = proie(p, type("pleureuse"), 0.2f);

        p.interactOn(pleureuse, InteractionHand.MAIN_HAND);
        assertTrue(VoileHost.told(p, "voile.pacte.lie"));
        assertNotNull(progress(p).getPact(0));
        // Passes when the creature is dead or removed, since binding takes the spirit out of the
        // world either way.
        assertFalse(pleureuse.m_6084_() && !pleureuse.m_213877_(), "l'esprit entre dans le reliquaire");
        // The client mirror counts bound pacts, so one successful bind must bring it to 1.
        assertEquals(1, ClientPacte.compte);

        p.useItem(InteractionHand.MAIN_HAND);
        Mob out = PactManager.dehors(p);
        assertNotNull(out, "invoqué");
        assertTrue(PactManager.appartientA(out, p));
        assertTrue(ClientPacte.dehors);
        VoileHost.tick(1);
        assertTrue(hudShowsPact(), "le HUD du pacte montre son nom");

        // Halving the summoned mob's health before recall lets the last assertion prove that the
        // stored pact keeps its current health rather than resetting to full.
        out.m_21153_(out.m_21233_() * 0.5f);
        p.useItem(InteractionHand.MAIN_HAND);
        assertNull(PactManager.dehors(p), "rappelé");
        assertFalse(ClientPacte.dehors);
        VoileHost.tick(1);
        assertFalse(hudShowsPact());
        assertEquals(out.m_21223_(), progress(p).getPact(0).sante(), 0.01f, "garde la santé qu'il avait");
    }

    @Test
    void bindingIsRefusedForHealthyLowGradeRefusedSpeciesAndFullSlots() {
        ServerPlayer p = joueur("PacteRefuse", 102000);
        // Refusals are checked in turn: full health, a grade too low (deuil), then a species that
        // cannot be bound (cocon); each returns its own translation key.
        assertEquals("voile.pacte.refus.sante", PactManager.lier(p, proie(p, type("pleureuse"), 1f)));
        assertEquals("voile.pacte.refus.grade", PactManager.lier(p, proie(p, type("deuil"), 0.1f)));
        assertEquals("voile.pacte.refus.espece", PactManager.lier(p, proie(p, type("cocon"), 0.1f)));
        // lier returns null on success, so three pleureuse binds fill the roster and the fourth
        // bind, of any species, is refused as full.
        for (int i = 0; i < 3; i++) {
            assertNull(PactManager.lier(p, proie(p, type("pleureuse"), 0.1f)));
        }
        assertEquals("voile.pacte.refus.plein", PactManager.lier(p, proie(p, type("machoire"), 0.1f)));
    }

    @Test
    void sneakingCyclesToTheNextPactAndTheOneOutIsSwappedForIt() {
        ServerPlayer p = joueur("PacteCycle", 104000);
        PactManager.lier(p, proie(p, type("pleureuse"), 0.1f));
        PactManager.lier(p, proie(p, type("machoire"), 0.1f));
        // With two pacts bound, the index of the second (1) becomes the active one.
        assertEquals(1, progress(p).getActivePact(), "le dernier lié devient actif");
        p.useItem(InteractionHand.MAIN_HAND);
        Mob first = PactManager.dehors(p);

        // Sneaking while using cycles instead of recalling; the flag is cleared right after so
        // later uses act normally.
        p.m_20260_(true);
        p.useItem(InteractionHand.MAIN_HAND);
        p.m_20260_(false);

        assertEquals(0, progress(p).getActivePact());
        Mob second = PactManager.dehors(p);
        assertNotNull(second);
        // With two pacts, cycling from index 1 wraps to 0: the old mob is removed and the
        // pleureuse from slot 0 is summoned in its place.
        assertTrue(first.m_213877_(), "l'ancien est rangé");
        assertEquals(VoileEntities.PLEUREUSE.get(), second.m_6095_());
    }

    @Test
    void pactsRestKillsNearTheOneOutGiveItXpAndItsDeathFreesTheSlot() {
        ServerPlayer p = joueur("PacteVie", 106000);
        PactManager.lier(p, proie(p, type("pleureuse"), 0.1f));
        PactManager.lier(p, proie(p, type("machoire"), 0.1f));
        Pact resting = progress(p).getPact(0);
        resting.setSante(3f);
        p.useItem(InteractionHand.MAIN_HAND);
        Mob out = PactManager.dehors(p);
        Pact active = progress(p).getPact(1);

        PactManager.tick(p, progress(p));
        // Resting health was set to 3, and one manual tick raises it by 0.2 to 3.2, while the
        // summoned pact copies its mob's health instead.
        assertEquals(3.2f, resting.sante(), 0.001f, "le pacte au repos se referme");
        assertEquals(out.m_21223_(), active.sante(), 0.01f, "celui dehors inscrit sa santé");

        // Four full-health pleureuse are killed by the player next to the summoned pact; at 15 XP
        // each, the 60 XP total raises the active pact by one level, to 2.
        for (int i = 0; i < 4; i++) {
            Mob victim = proie(p, type("pleureuse"), 1f);
            victim.m_6469_(p.m_284548_().m_269111_().m_269333_(p), 10000f);
        }
        assertEquals(2, active.niveau(), "4 × 15 XP : un degré");

        // Killing the summoned mob frees slot 1, sends the death message and drops the client
        // count from 2 to 1.
        out.m_6469_(p.m_284548_().m_269111_().m_269425_(), 10000f);
        assertNull(progress(p).getPact(1));
        assertTrue(VoileHost.told(p, "voile.pacte.mort"));
        assertEquals(1, ClientPacte.compte);
    }

    @Test
    void theReliquaireDoesNotBindACurseFallingDead() {
        ServerPlayer p = joueur("PacteMort", 140000);
        Mob pleureuse = proie(p, type("pleureuse"), 1f);
        // Killed by the player and given two ticks, the creature is a corpse when the Reliquaire
        // is used on it, so no pact may be created.
        pleureuse.m_6469_(p.m_284548_().m_269111_().m_269333_(p), 10000f);
        VoileHost.tick(2);

        p.interactOn(pleureuse, InteractionHand.MAIN_HAND);
        assertFalse(VoileHost.told(p, "voile.pacte.lie"));
        assertNull(progress(p).getPact(0));
    }
}
