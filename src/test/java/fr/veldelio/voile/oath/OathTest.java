/*
 * Checks oath swearing, through clicks on TechniqueChoiceScreen and through PacketSwearOath sent
 * with VoileNetwork.toServer. It then checks what an oath changes: potency, XP or level, an
 * advancement, the client's copy, extra draws, regeneration and damage. Opening a chunk through
 * PacketUnlockRequest must break NU and leave a scar that refuses a new NU oath, while AVEU holds.
 * The click helper works out screen positions from the screen's layout, so it depends on the panel
 * width, the window size and the tab labels it measures.
 */
package fr.veldelio.voile.oath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientProgress;
import fr.veldelio.voile.client.TechniqueChoiceScreen;
import fr.veldelio.voile.network.PacketSwearOath;
import fr.veldelio.voile.network.PacketUnlockRequest;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Bonuses;
import fr.veldelio.voile.progress.Oath;
import fr.veldelio.voile.technique.TechniqueEffects;
import fr.veldelio.voile.world.VoileData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

/** Job 9 : prêter un serment, ses gains et coûts, la rupture et la cicatrice. */
class OathTest {

    private static final Minecraft MC = Minecraft.m_91087_();
    /**
     * A 440-wide panel centred in an 854-wide window: (854 − 440) / 2 = 207.
     */
    private static final int LEFT = (854 - 440) / 2;

    /** Haut de l'écran de choix (sa hauteur suit le nombre de lignes de techniques). */
    private static int top() {
        // Ceiling division by 4: with 6 techniques, (6 + 3) / 4 = 2 rows.
        int rows = (Math.max(fr.veldelio.voile.progress.Technique.starters().length,
                fr.veldelio.voile.progress.Technique.heritees().length) + 3) / 4;
        // With 2 rows the panel is 52 + 76 + 40 = 168 high, so top = (480 − 168) / 2 = 156.
        return (480 - (52 + rows * 38 + 40)) / 2;
    }

    /** Ouvre l'échange, passe à l'onglet des serments et clique sur le serment. */
    private static void clickOath(Oath oath) {
        MC.m_91152_(new TechniqueChoiceScreen(true));
        // Starts at the first tab's left edge and adds each earlier tab's label width plus 20 (16
        // padding, 4 gap), ending at the oath tab's left edge.
        int x = LEFT + 12;
        for (String tab : new String[] { "voile.technique.tab.depart", "voile.technique.tab.heritees" }) {
            x += MC.f_91062_.m_92852_(Component.m_237115_(tab)) + 16 + 4;
        }
        MC.mouseClicked(x + 2, top() + 40, 0);
        int i = oath.ordinal();
        // Oath buttons sit in 3 columns 144 wide and rows 50 high, clicked 4 px inside; ordinal 4
        // gives column 1, row 1: x = 207 + 8 + 144 + 4 = 363, y = top + 106.
        MC.mouseClicked(LEFT + 8 + (i % 3) * 144 + 4, top() + 52 + (i / 3) * 50 + 4, 0);
        // Closing the screen after each click lets the next clickOath open a fresh one.
        MC.m_91152_(null);
    }

    @Test
    void swearingFromTheScreenChangesTheNumbers() {
        ServerPlayer player = VoileHost.join("Serment");
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        // One tick before reading the base potency that the oath must scale.
        VoileHost.tick(1);
        float potency = TechniqueEffects.potency(player, p);
        int xp = p.getXp(), level = p.getLevel();

        clickOath(Oath.MORTEL);
        assertTrue(p.hasOath(Oath.MORTEL));
        // MORTEL multiplies potency by 1.3.
        assertEquals(potency * 1.3f, TechniqueEffects.potency(player, p), 1e-4f);
        // XP or level must change; either may, since gained XP can roll over into a new level.
        assertTrue(p.getXp() != xp || p.getLevel() != level);
        assertTrue(VoileHost.awarded(player, "serment"));
        assertTrue(ClientProgress.get().hasOath(Oath.MORTEL));

        // Jeûne : une offre de plus par niveau, payée en régénération.
        clickOath(Oath.JEUNE);
        // JEUNE gives one extra offer per level and lowers energy regeneration to 0.75.
        assertEquals(1, Oaths.extraDraws(p));
        assertEquals(0.75f, Oaths.energyRegen(p), 1e-6f);
    }

    @Test
    void openingAChunkBreaksBreakableOathsAndTheScarRefusesASecondSwear() {
        ServerPlayer player = VoileHost.join("Parjure");
        IVoileProgress p = VoileCapabilities.progressOf(player).orElseThrow();
        // Here oaths go straight to the server as packets, with no screen.
        VoileNetwork.toServer(new PacketSwearOath(Oath.NU));
        VoileNetwork.toServer(new PacketSwearOath(Oath.AVEU));
        float damage = Bonuses.cursedDamage(p, 1f, false);
        // With NU and AVEU sworn, the damage factor is 1.25.
        assertEquals(1.25f, Oaths.damageFactor(p));

        // Un serment déjà prêté n'est pas repayé.
        int xp = p.getXp(), level = p.getLevel();
        // Swearing AVEU a second time must leave XP and level unchanged.
        VoileNetwork.toServer(new PacketSwearOath(Oath.AVEU));
        assertEquals(xp, p.getXp());
        assertEquals(level, p.getLevel());

        // Un chunk de l'anneau 2, voisin d'un chunk ouvert, payé en fragments.
        VoileData data = VoileData.get(VoileHost.SERVER);
        ChunkPos o = data.origin();
        // Relocking the target first ensures the unlock below actually opens it; the chunk one
        // step toward the origin is unlocked so the target has an open neighbour, and 100
        // fragments pay for it.
        ChunkPos target = new ChunkPos(o.f_45578_ - 2, o.f_45579_ + 2);
        data.relock(target);
        data.unlock(new ChunkPos(o.f_45578_ - 2, o.f_45579_ + 1));
        p.addFragments(100);
        VoileNetwork.toServer(new PacketUnlockRequest(target));
        assertTrue(data.isUnlocked(target));

        // Nu est rompu et cicatrisé ; Aveu (irrévocable) tient.
        long now = player.m_9236_().m_46467_();
        // NU is broken by the unlock and scarred until a tick after now.
        assertFalse(p.hasOath(Oath.NU));
        assertTrue(p.oathScar(Oath.NU) > now);
        assertTrue(p.hasOath(Oath.AVEU));
        // Damage drops by exactly 1.25 while AVEU still holds, so the whole 1.25 factor came from
        // NU.
        assertEquals(damage / 1.25f, Bonuses.cursedDamage(p, 1f, false), 1e-4f);
        // The scar must also reach the client's copy.
        assertTrue(ClientProgress.get().oathScar(Oath.NU) > now);

        // Pendant la cicatrice, le serveur refuse un nouveau serment.
        VoileNetwork.toServer(new PacketSwearOath(Oath.NU));
        assertFalse(p.hasOath(Oath.NU));
    }
}
