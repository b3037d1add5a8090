/*
 * Checks the guide features: the book handed out once per player, whispers to a lone far-out
 * player, one-time searches of places through Curiosites.onDechirure, fragment sync to the client,
 * and a deferred sound. The helpers count book slots and whisper messages. Each test first clears
 * the player's recorded messages, so only what happens afterwards is counted. Time moves forward
 * only through VoileHost.tick, so waits are expressed in ticks.
 */
package fr.veldelio.voile.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientProgress;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.sound.Sfx;
import fr.veldelio.voile.world.Curiosites;
import fr.veldelio.voile.world.VoileData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 24 : le livre remis une fois, les murmures, les trouvailles et les sons différés. */
class GuideTest {

    /**
     * Counts inventory slots holding the book, not items, so a stack of two would count once.
     */
    private static int books(ServerPlayer p) {
        Inventory inv = p.m_150109_();
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(Items.f_42615_)) n++;
        }
        return n;
    }

    /**
     * Whispers are recognised by their message text starting with "voile.murmure.".
     */
    private static long whispers(ServerPlayer p) {
        return p.messages.stream().filter(m -> m.getString().startsWith("voile.murmure.")).count();
    }

    @Test
    void theBookIsGivenAtFirstLoginOnlyEvenAfterARelog() {
        ServerPlayer p = VoileHost.join("GuideLecteur");
        assertEquals(1, books(p));
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(Items.f_42615_)) {
                // The handed-out book must carry 19 pages.
                assertEquals(19, inv.m_8020_(i).m_41783_().m_128437_("pages", 8).size());
            }
        }

        // Logging out and joining again under the same name must not hand out a second book, so
        // the first-login record has to outlast the session.
        VoileHost.SERVER.m_6846_().logout(p);
        ServerPlayer again = VoileHost.join("GuideLecteur");
        assertEquals(1, books(again), "pas de second livre");
    }

    @Test
    void aLonePlayerFarOutHearsOneWhisperOfTheFarAwayThenSilence() {
        int x = 80000;
        VoileHost.openAround(x, 2);
        ServerPlayer p = VoileHost.join("GuideSolitaire");
        p.m_6021_(x + 0.5, 64, 0.5);
        // A technique is set before waiting, so whispers are tested for a player who already has
        // one.
        VoileCapabilities.progressOf(p).orElseThrow().setTechnique(Technique.ECLAT);
        p.messages.clear();
        // Waits in steps of 20 ticks, 1200 ticks at most, and stops at the first whisper.
        for (int i = 0; i < 60 && whispers(p) == 0; i++) VoileHost.tick(20);
        assertEquals(1, whispers(p));
        // The whisper must come from the "loin" family, the one for a player far out.
        assertTrue(p.messages.stream().anyMatch(m -> m.getString().startsWith("voile.murmure.loin.")));

        // 400 ticks later the count is still one.
        VoileHost.tick(400);
        assertEquals(1, whispers(p), "quatre minutes de paix entre deux murmures");
    }

    @Test
    void aPlaceIsSearchedOnceFromRingTwoAndSometimesYieldsAFind() {
        ServerPlayer p = VoileHost.join("GuideFouilleur");
        IVoileProgress pr = VoileCapabilities.progressOf(p).orElseThrow();
        VoileData data = VoileData.get(VoileHost.SERVER);
        // Ring 1 is too close: nothing may be marked as searched there.
        ChunkPos near = new ChunkPos(5100, 1);
        Curiosites.onDechirure(p, pr, near, 1);
        assertFalse(data.estFouille(near), "trop près : pas de fouille");

        p.messages.clear();
        // Sixty distinct chunks (5100, 10) to (5100, 69), all searched from ring 3.
        for (int i = 0; i < 60; i++) Curiosites.onDechirure(p, pr, new ChunkPos(5100, 10 + i), 3);
        long finds = p.messages.stream().filter(m -> m.getString().startsWith("voile.curiosite.")).count();
        // At least one of the 60 searches must yield a find.
        assertTrue(finds > 0, "une fouille sur cinq trouve");
        assertTrue(data.estFouille(new ChunkPos(5100, 10)));

        p.messages.clear();
        // The same 60 chunks again: every one is already searched, so not a single message of any
        // kind may appear.
        for (int i = 0; i < 60; i++) Curiosites.onDechirure(p, pr, new ChunkPos(5100, 10 + i), 3);
        assertTrue(p.messages.isEmpty(), "un lieu fouillé ne rapporte plus rien");
    }

    @Test
    void theFragmentsOfAFindReachTheClient() {
        ServerPlayer p = VoileHost.join("GuideTrouveur");
        IVoileProgress pr = VoileCapabilities.progressOf(p).orElseThrow();
        p.messages.clear();
        // Searches up to 400 chunks in column 5200 and stops at the first fragments find.
        for (int i = 0; i < 400 && !VoileHost.told(p, "voile.curiosite.fragments"); i++) {
            Curiosites.onDechirure(p, pr, new ChunkPos(5200, i), 3);
        }
        assertTrue(VoileHost.told(p, "voile.curiosite.fragments"));
        // One tick lets the sync carry the new fragment total to ClientProgress.
        VoileHost.tick(1);
        assertEquals(pr.getFragments(), ClientProgress.get().getFragments());
    }

    @Test
    void aDeferredSoundPlaysOnlyWhenItsTickComes() {
        ServerLevel level = VoileHost.SERVER.m_129783_();
        Sfx.domaineFerme(level, new Vec3(82000, 64, 0), Technique.ECLAT);
        // Remembers the sound count so the later checks look only at sounds played after the call.
        int after = level.sounds.size();
        // After 10 ticks the sound must not have played; after 22 in total it must have, so it is
        // due between tick 11 and tick 22.
        VoileHost.tick(10);
        assertFalse(level.sounds.subList(after, level.sounds.size())
                .contains(net.minecraft.sounds.SoundEvents.f_11913_), "pas avant son heure");
        VoileHost.tick(12);
        assertTrue(level.sounds.subList(after, level.sounds.size())
                .contains(net.minecraft.sounds.SoundEvents.f_11913_));
    }
}
