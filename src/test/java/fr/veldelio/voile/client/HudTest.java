/*
 * Checks the HUD overlays by reading the strings the client recorded for its last frame after
 * packets or server calls reach the player. player joins, marks the technique choice as sent and
 * closes the current screen, so no choice screen covers the HUD. Each test uses its own player
 * name and reads hud only after a tick, since the recorded list belongs to the most recent frame.
 */
package fr.veldelio.voile.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import fr.veldelio.voile.VoileHost;
import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.fx.DomainOverlay;
import fr.veldelio.voile.client.ui.FormeWheel;
import fr.veldelio.voile.combat.Panache;
import fr.veldelio.voile.network.PacketDamageNumber;
import fr.veldelio.voile.network.PacketPacte;
import fr.veldelio.voile.network.PacketPanache;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.PacketTowerState;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.pact.Pact;
import fr.veldelio.voile.progress.Leveling;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;

import org.junit.jupiter.api.Test;

/** Job 26 : les HUD, chacun dessiné par son overlay enregistré, nourris par leurs paquets. */
class HudTest {

    /**
     * The strings recorded while the latest frame was drawn; it only reflects what was drawn
     * during that frame.
     */
    private static List<String> hud() {
        return Minecraft.m_91087_().lastFrame.drawn;
    }

    private static ServerPlayer player(String name) {
        ServerPlayer p = VoileHost.join(name);
        ClientTechnique.choiceSent();   // pas d'écran de choix par-dessus le HUD
        Minecraft.m_91087_().m_91152_(null);
        return p;
    }

    /** Tous les HUD sont enregistrés ; la jauge suit l'énergie du serveur ; cacher l'interface les cache tous. */
    @Test
    void overlaysAreRegisteredAndFollowTheServer() {
        // The overlay classes that were registered; containsAll allows further overlays beyond
        // this list.
        Set<Class<?>> kinds = RegisterGuiOverlaysEvent.overlays().stream()
                .map(e -> e.overlay().getClass()).collect(Collectors.toSet());
        assertTrue(kinds.containsAll(Set.of(WeatherOverlay.class, CursedEnergyHud.class, BarrierPromptHud.class,
                ProgressFeedbackHud.class, AbilityHud.class, DungeonHud.class, ExamHud.class, EventHud.class,
                DomainOverlay.class, FormeWheel.class, PanacheHud.class, PacteHud.class, BlackFlashOverlay.class)),
                kinds.toString());

        ServerPlayer p = player("HudJauge");
        ICursedEnergy energy = VoileCapabilities.of(p).orElseThrow();
        energy.setEnergy(33f);
        VoileNetwork.syncTo(p, energy);
        // After 15 ticks the gauge has slid part way from 80 toward 33 while the reserve
        // regenerated a little, so the first all-digit string must fall between 33 and 45.
        VoileHost.tick(15);
        // La jauge glisse de 80 vers 33, l'énergie remontant un peu entre-temps.
        int shown = hud().stream().filter(s -> s.matches("\\d+")).mapToInt(Integer::parseInt).findFirst().orElse(-1);
        assertTrue(shown >= 33 && shown <= 45, hud().toString());

        // With the hide flag set, one tick must draw nothing; finally restores the flag even if
        // the check fails.
        Minecraft.m_91087_().f_91066_.f_92062_ = true;   // F1
        try {
            VoileHost.tick(1);
            assertTrue(hud().isEmpty(), hud().toString());
        } finally {
            Minecraft.m_91087_().f_91066_.f_92062_ = false;
        }
    }

    /** Un gain d'XP s'annonce ; une montée de niveau remplace l'annonce d'XP. */
    @Test
    void progressFeedbackAnnouncesXpThenLevelUps() {
        ServerPlayer p = player("HudNiveau");
        IVoileProgress prog = VoileCapabilities.progressOf(p).orElseThrow();
        // Level 5 with 0 XP is synced first, so the HUD starts from a known baseline before any
        // grant.
        prog.setLevel(5);
        prog.setXp(0);
        VoileNetwork.toPlayer(p, new PacketSyncProgress(prog));
        VoileHost.tick(1);

        Leveling.grant(p, 10);
        VoileHost.tick(1);
        assertTrue(hud().stream().anyMatch(s -> s.startsWith("voile.hud.xp_gain ")), hud().toString());

        // Twice the XP needed past level 5 guarantees a level-up; the banner must name the
        // resulting level and the XP-gain line must be gone.
        Leveling.grant(p, Leveling.xpForNext(5) * 2);
        VoileHost.tick(1);
        assertTrue(hud().stream().anyMatch(s -> s.startsWith("voile.hud.level_up " + prog.getLevel())),
                hud().toString());
        assertFalse(hud().stream().anyMatch(s -> s.startsWith("voile.hud.xp_gain")), hud().toString());
    }

    /** Le bandeau du bastion suit ses syncs et s'éteint seul quand elles cessent. */
    @Test
    void towerBandShowsItsSyncAndExpires() {
        ServerPlayer p = player("HudBastion");
        // The last argument 12 appears as "12s"; without any further sync, 40 ticks later the band
        // is no longer drawn.
        VoileNetwork.toPlayer(p, new PacketTowerState(true, 2, 3, 5, (byte) 2, 0, 12));
        VoileHost.tick(1);
        assertTrue(hud().containsAll(List.of("voile.tower.hud 2", "voile.dungeon.trial.elite", "12s")),
                hud().toString());
        VoileHost.tick(40);
        assertFalse(hud().contains("voile.tower.hud 2"), hud().toString());
    }

    /** Panache : la lettre et le nom du rang ; pacte : seulement quand la créature est dehors. */
    @Test
    void panacheAndPactShowOnlyWhileTheyMatter() {
        ServerPlayer p = player("HudPanache");
        // Rank 3 shows its letter and name; after a sync back to rank 0, 60 ticks later the letter
        // is gone.
        VoileNetwork.toPlayer(p, new PacketPanache(3, 0.5f));
        VoileHost.tick(1);
        assertTrue(hud().containsAll(List.of(Panache.lettre(3), "voile.panache.rang.3")), hud().toString());
        VoileNetwork.toPlayer(p, new PacketPanache(0, 0f));
        VoileHost.tick(60);
        assertFalse(hud().contains(Panache.lettre(3)), hud().toString());

        // Only the first 11 characters are compared, since the HUD draws a cropped name.
        String name = Pact.nom(1, 2).getString().substring(0, 11);   // le nom est rogné à sa place
        VoileNetwork.toPlayer(p, new PacketPacte(1, 2, 4, 10f, 20f, true, 1));
        VoileHost.tick(1);
        assertTrue(hud().contains("4") && hud().stream().anyMatch(s -> s.startsWith(name)), hud().toString());
        // The same pact with the visible flag false must remove the name from the next frame.
        VoileNetwork.toPlayer(p, new PacketPacte(1, 2, 4, 10f, 20f, false, 1));
        VoileHost.tick(1);
        assertFalse(hud().stream().anyMatch(s -> s.startsWith(name)), hud().toString());
    }

    /** Les chiffres de dégâts sont dessinés dans le monde, puis s'effacent. */
    @Test
    void damageNumbersAreDrawnInTheWorldThenFade() {
        ServerPlayer p = player("HudDegats");
        // World text is recorded on the font itself, and clearing it before each tick limits the
        // check to that frame; 7.4 is drawn as "7".
        var font = Minecraft.m_91087_().f_91062_;
        VoileNetwork.toPlayer(p, new PacketDamageNumber(p.m_20185_() + 2, p.m_20186_() + 1, p.m_20189_(), 7.4f,
                (byte) 0));
        font.drawn.clear();
        VoileHost.tick(1);
        assertTrue(font.drawn.contains("7"), font.drawn.toString());
        // After 100 ticks the number has faded, so a freshly cleared frame no longer contains it.
        VoileHost.tick(100);
        font.drawn.clear();
        VoileHost.tick(1);
        assertFalse(font.drawn.contains("7"), font.drawn.toString());
    }
}
