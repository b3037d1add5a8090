/*
 * Tests the ability keys by pressing client keys and ticking the server, then reading the
 * capabilities, player messages and client DomainFx. joueur gives each player an open area and the
 * ECLAT technique, with no screen open and an empty message list. Tests cover cost, refusal,
 * cooldown and duration for the domain, maximum, swap and reverse-curse keys. The vital-inversion
 * passive is triggered by lethal damage.
 */
package fr.veldelio.voile.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.VoileKeys;
import fr.veldelio.voile.client.fx.DomainFx;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.entity.curse.Rejeton;
import fr.veldelio.voile.progress.Technique;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 6 : capacités (domaine, maximum, inversion, échange, passifs) par les touches du client. */
class AbilityTest {

    /** Un joueur neuf, posé sur une zone ouverte à lui, avec une technique. */
    private static ServerPlayer joueur(String name, int x) {
        VoileHost.openAround(x, 2);
        ServerPlayer p = VoileHost.join(name);
        p.m_6021_(x + 0.5, 64, 0.5);
        progress(p).setTechnique(Technique.ECLAT);
        // One tick lets the technique settle, then any open screen is closed so the key presses
        // reach the game.
        VoileHost.tick(1);
        net.minecraft.client.Minecraft.m_91087_().m_91152_(null);
        p.messages.clear();
        return p;
    }

    private static IVoileProgress progress(ServerPlayer p) {
        return VoileCapabilities.progressOf(p).orElseThrow();
    }

    private static ICursedEnergy energy(ServerPlayer p) {
        return VoileCapabilities.of(p).orElseThrow();
    }

    private static void tap(net.minecraft.client.KeyMapping key) {
        // The key is held for exactly one tick and released without ticking, so the release only
        // takes effect on the next tick the test runs.
        key.press();
        VoileHost.tick(1);
        key.release();
    }

    @Test
    void domainKeyOpensTheDomainThenCoolsDownAndCloses() {
        ServerPlayer p = joueur("AbilityDomaine", 40000);
        progress(p).setSkillRank(Skills.TECH_DOMAINE, 1);
        ICursedEnergy e = energy(p);
        e.setEnergy(e.getMaxEnergy());
        float before = e.getEnergy();
        // The probe point one block above the player's feet is used for both the client domain
        // render and the server domain lookup.
        Vec3 centre = p.m_20182_().m_82520_(0, 1, 0);

        tap(VoileKeys.DOMAIN);

        float cost = e.getMaxEnergy() * VoileConfig.CFG.domainCostFraction.get().floatValue();
        // The 2-point tolerance absorbs energy regained during the tick.
        assertEquals(before - cost, e.getEnergy(), 2f);
        assertTrue(VoileHost.told(p, "voile.ability.domain_open"));
        assertTrue(DomainFx.insideStrength(centre) > 0f, "le client dessine le domaine");
        assertTrue(Abilities.domainOnCooldown(p));

        p.messages.clear();
        tap(VoileKeys.DOMAIN);
        assertTrue(VoileHost.told(p, "voile.ability.cooling"));

        // Waiting the domain duration plus two ticks lets both the server and the client see it
        // close.
        VoileHost.tick(Skills.domainDuration(progress(p)) + 2);
        assertEquals(0f, DomainFx.insideStrength(centre), 1e-6, "fermé côté client");
        assertEquals(null, Abilities.domainAt(p.m_284548_(), centre));
    }

    @Test
    void aGelDomainAddsSixtyFrozenTicksAtEachPulse() {
        ServerPlayer p = joueur("AbilityDomaineGel", 134000);
        progress(p).setTechnique(Technique.GEL);
        progress(p).setSkillRank(Skills.TECH_DOMAINE, 1);
        energy(p).setEnergy(energy(p).getMaxEnergy());
        Rejeton cible = VoileEntities.REJETON.get().m_20615_(p.m_9236_());
        cible.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
        cible.m_21557_(true);
        p.m_9236_().m_7967_(cible);

        tap(VoileKeys.DOMAIN);
        VoileHost.tick(1);
        // first is read one tick after opening. Ten more ticks must cover exactly one further
        // pulse, adding 60 frozen ticks.
        int first = cible.m_146888_();
        VoileHost.tick(10);
        assertEquals(first + 60, cible.m_146888_(), "une pulsation de plus");
        // The target is removed and the domain waited out so neither lingers into other tests on
        // the shared host.
        cible.m_146870_();
        VoileHost.tick(Skills.domainDuration(progress(p)));
    }

    @Test
    void domainWithoutEnergyOrSkillIsRefusedAndStartsNoCooldown() {
        ServerPlayer p = joueur("AbilityDomaineVide", 42000);
        tap(VoileKeys.DOMAIN);
        assertFalse(Abilities.domainOnCooldown(p), "sans le noeud, rien");

        progress(p).setSkillRank(Skills.TECH_DOMAINE, 1);
        // One energy point with regeneration locked means the refusal comes from the lack of
        // energy, and no cooldown may start.
        energy(p).setEnergy(1f);
        energy(p).setRegenLock(1000);
        tap(VoileKeys.DOMAIN);
        assertTrue(VoileHost.told(p, "voile.ability.no_energy"));
        assertFalse(Abilities.domainOnCooldown(p));
        assertEquals(null, Abilities.domainAt(p.m_284548_(), p.m_20182_()));
    }

    @Test
    void reverseCurseNeedsABlackFlashThenTurnsEnergyIntoHealthWhileHeld() {
        ServerPlayer p = joueur("AbilityInverse", 44000);
        IVoileProgress pr = progress(p);
        pr.setSkillRank(Skills.AME_INVERSION, 1);
        ICursedEnergy e = energy(p);

        VoileKeys.REVERSE.press();
        // Held for two ticks with no black flash yet, the key only yields the refusal message.
        VoileHost.tick(2);
        VoileKeys.REVERSE.release();
        VoileHost.tick(1);
        assertTrue(VoileHost.told(p, "voile.ability.needs_black_flash"));

        pr.addBlackFlash();
        p.m_21153_(4f);
        e.setEnergy(e.getMaxEnergy());
        // Locking regeneration makes any drop in energy come from the heal's drain alone.
        e.setRegenLock(1000);
        VoileKeys.REVERSE.press();
        VoileHost.tick(20);
        float healthHeld = p.m_21223_();
        float energyHeld = e.getEnergy();
        assertTrue(healthHeld > 4f, "soigne tant que la touche est tenue");
        assertTrue(energyHeld < e.getMaxEnergy(), "et draine l'énergie");

        VoileKeys.REVERSE.release();
        // Two ticks after release let it reach the server; the values read then are the baseline
        // for the next 20 ticks.
        VoileHost.tick(2);
        healthHeld = p.m_21223_();
        energyHeld = e.getEnergy();
        VoileHost.tick(20);
        assertEquals(healthHeld, p.m_21223_(), 0.01f, "relâché : plus de soin");
        assertTrue(e.getEnergy() >= energyHeld, "plus de drain");
    }

    @Test
    void swapKeyExchangesTheTwoTechniquesOnlyWithASecondSlotAndAfterItsCooldown() {
        ServerPlayer p = joueur("AbilityEchange", 46000);
        IVoileProgress pr = progress(p);
        // Refusals come in order: no second slot, then an empty second slot, then a real swap,
        // then the swap cooldown.
        tap(VoileKeys.SWAP);
        assertTrue(VoileHost.told(p, "voile.ability.no_second_slot"));

        pr.grantSecondSlot();
        tap(VoileKeys.SWAP);
        assertTrue(VoileHost.told(p, "voile.ability.second_slot_empty"));

        pr.setSecondary(Technique.BRAISE);
        tap(VoileKeys.SWAP);
        assertEquals(Technique.BRAISE, pr.getTechnique());
        assertEquals(Technique.ECLAT, pr.getSecondary());

        p.messages.clear();
        tap(VoileKeys.SWAP);
        assertTrue(VoileHost.told(p, "voile.ability.swap_cooldown"));
        assertEquals(Technique.BRAISE, pr.getTechnique(), "pas d'échange pendant la recharge");
    }

    @Test
    void maximumKeyPaysAndThenCoolsDown() {
        ServerPlayer p = joueur("AbilityMaximum", 48000);
        progress(p).setSkillRank(Skills.TECH_SUPERIEURE, 1);
        ICursedEnergy e = energy(p);
        e.setEnergy(e.getMaxEnergy());
        float before = e.getEnergy();
        tap(VoileKeys.MAXIMUM);
        assertTrue(e.getEnergy() < before - 20f, "le maximum coûte");
        // The first use pays more than 20 energy and is not on cooldown. The refill before the
        // second use ensures that its refusal comes from the cooldown, not from energy.
        assertFalse(VoileHost.told(p, "voile.ability.cooling"));

        e.setEnergy(e.getMaxEnergy());
        tap(VoileKeys.MAXIMUM);
        assertTrue(VoileHost.told(p, "voile.ability.cooling"));
    }

    @Test
    void vitalInversionTurnsOneLethalHitPerCooldown() {
        ServerPlayer p = joueur("AbilityVitale", 50000);
        progress(p).setSkillRank(Skills.AME_INVERSION_VITALE, 1);
        float max = p.m_21233_();

        // Three times max health would kill, but the passive leaves 30% of max, for example 6 out
        // of 20.
        p.m_6469_(p.m_269291_().m_269425_(), max * 3);
        assertTrue(p.m_6084_());
        assertEquals(max * 0.3f, p.m_21223_(), 0.01f);
        assertTrue(VoileHost.told(p, "voile.ability.vital"));

        // Thirty ticks are still inside the passive's cooldown, so the second lethal hit kills.
        VoileHost.tick(30);
        p.m_6469_(p.m_269291_().m_269425_(), max * 3);
        assertFalse(p.m_6084_(), "en recharge : le coup passe");
    }
}
