package fr.veldelio.voile.client;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.entity.boss.GardienDuSeuil;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.RegistryObject;

/**
 * A contextual playlist. Every situation has its own pool, picked at random,
 * and the next track is only chosen once the current one has ended.
 *
 * <ul>
 *   <li>the surface by day — {@link State#EXPLORATION}</li>
 *   <li>a fight just happened or a Curse is close — {@link State#COMBAT}</li>
 *   <li>a boss is in range — {@link State#BOSS}</li>
 *   <li>the dungeon HUD is shown — {@link State#FAILLE}</li>
 *   <li>the night — {@link State#NUIT}</li>
 *   <li>deep underground — {@link State#PROFONDEUR}</li>
 *   <li>the Domaine — {@link State#DOMAINE}</li>
 * </ul>
 *
 * The state is evaluated once a second, one track is held until it ends on its
 * own, a song is not repeated back to back, and the vanilla music is kept silent
 * while a mood plays. Everything stops when music is disabled in the config.
 */
public final class MusicManager {

    /** Moods; priorities live in {@link #decide}. */
    private enum State { NONE, EXPLORATION, NUIT, PROFONDEUR, COMBAT, BOSS, FAILLE, DOMAINE }

    /** Ticks a fight keeps the music on combat after the last blow. ~10 s. */
    private static final int COMBAT_MEMORY = 200;

    /** Ticks of silence when the mood changes. */
    private static final int GAP = 25;

    /** Below this height, out of sight of the sky, is the Profondeur. */
    private static final int DEEP = 34;

    /**
     * Mood state. current is NONE only before the first decision or right after stop(), and
     * playing is null whenever no track has been started for it.
     */
    private static State current = State.NONE;
    private static SoundInstance playing;
    private static int combatTicks;
    private static int gap;

    /** A shuffled bag per mood : every track plays once before any can return. */
    private static final Map<State, List<SoundEvent>> BAGS = new EnumMap<>(State.class);
    /** The last track drawn, kept out of the front of its next bag. */
    private static SoundEvent last;

    private MusicManager() {
    }

    /**
     * Un coup porté par le joueur local : seul l'attaquant reçoit le chiffre de dégâts
     * (PacketDamageNumber). Chaque coup remet la mémoire aux 200 ticks pleins.
     */
    public static void onHit() {
        combatTicks = COMBAT_MEMORY;
    }

    //=====================================
    // Decision, once a second
    //=====================================

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // stop() puts current back to NONE, so after music is re-enabled the mood is chosen afresh
        // and waits out a full gap. The return comes before the countdown, so combat memory
        // freezes while music is off.
        if (!VoileConfig.CFG.musicEnabled.get()) {
            stop(mc);
            return;
        }
        // Counts down every tick, even during a gap. At 20 ticks a second, 200 ticks is about 10
        // s.
        if (combatTicks > 0) combatTicks--;
        // LivingHurtEvent ne se lève que sur le serveur : un coup reçu se lit au temps de blessure
        // du joueur local, que le paquet de blessure de l'hôte lui donne.
        if (mc.f_91074_.f_20916_ > 0) combatTicks = COMBAT_MEMORY;

        // Keep the vanilla music silent while a mood plays.
        if (current != State.NONE) mc.m_91397_().m_120186_();

        // The gap returns before the once-a-second check. The silence between moods is therefore
        // 25 ticks plus up to 19 more while waiting for the next multiple of 20.
        if (gap > 0) {
            gap--;
            return;
        }
        if (mc.f_91074_.f_19797_ % 20 != 0) return;

        State wanted = decide(mc);
        // A new mood only stops the old track and arms the gap. Its first track is started by a
        // later decision.
        if (wanted != current) {
            stop(mc);
            current = wanted;
            gap = GAP;
            return;
        }
        // Restarts only when nothing was started or the last track has ended, so a track is never
        // cut short within one mood.
        if (playing == null || !mc.m_91106_().m_120403_(playing)) start(mc, current);
    }

    /**
     * The first match wins: DOMAINE, FAILLE, BOSS, COMBAT, PROFONDEUR, NUIT, then EXPLORATION.
     * NONE is never returned.
     */
    private static State decide(Minecraft mc) {
        if (ClientAbilities.inDomain()) return State.DOMAINE;
        if (DungeonHud.visible()) return State.FAILLE;
        if (bossNearby(mc)) return State.BOSS;
        if (combatTicks > 0 || cursesNearby(mc)) return State.COMBAT;
        // Both conditions are needed. Below height 34 but in view of the sky, the mood stays night
        // or exploration.
        if (mc.f_91074_.m_146904_() < DEEP && !mc.f_91073_.m_45527_(mc.f_91074_.m_20183_())) {
            return State.PROFONDEUR;
        }
        if (!mc.f_91073_.m_46461_()) return State.NUIT;
        return State.EXPLORATION;
    }

    private static boolean bossNearby(Minecraft mc) {
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof GardienDuSeuil && e.m_6084_() && e.m_20280_(mc.f_91074_) < 3600) return true;
        }
        return false;
    }

    private static boolean cursesNearby(Minecraft mc) {
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof Curse && e.m_6084_() && e.m_20280_(mc.f_91074_) < 256) return true;
        }
        return false;
    }

    //=====================================
    // Picking the track
    //=====================================

    private static List<RegistryObject<SoundEvent>> pool(State state) {
        // Some tracks are shared between moods. NONE has an empty pool, so draw() returns null and
        // start() plays nothing.
        return switch (state) {
            case NONE -> List.of();
            case EXPLORATION -> List.of(VoileSounds.MUSIC_EXPLORATION_1, VoileSounds.MUSIC_EXPLORATION_2, VoileSounds.MUSIC_EXPLORATION_3);
            case NUIT -> List.of(VoileSounds.MUSIC_EXPLORATION_2, VoileSounds.MUSIC_EXPLORATION_3, VoileSounds.MUSIC_FAILLE_1);
            case PROFONDEUR -> List.of(VoileSounds.MUSIC_FAILLE_1, VoileSounds.MUSIC_FAILLE_2, VoileSounds.MUSIC_EXPLORATION_3);
            case COMBAT -> List.of(VoileSounds.MUSIC_COMBAT_1, VoileSounds.MUSIC_COMBAT_2, VoileSounds.MUSIC_COMBAT_3, VoileSounds.MUSIC_COMBAT_4);
            case BOSS -> List.of(VoileSounds.MUSIC_BOSS_1, VoileSounds.MUSIC_BOSS_2, VoileSounds.MUSIC_BOSS_3);
            case FAILLE -> List.of(VoileSounds.MUSIC_FAILLE_1, VoileSounds.MUSIC_FAILLE_2, VoileSounds.MUSIC_FAILLE_3);
            case DOMAINE -> List.of(VoileSounds.MUSIC_DOMAINE, VoileSounds.MUSIC_BOSS_3);
        };
    }

    private static SoundEvent draw(State state) {
        // Tracks are drawn without replacement and the bag is refilled once empty. There is one
        // bag per mood, but last is shared across moods.
        List<SoundEvent> bag = BAGS.get(state);
        if (bag == null || bag.isEmpty()) {
            List<RegistryObject<SoundEvent>> source = pool(state);
            if (source.isEmpty()) return null;
            bag = new ArrayList<>(source.size());
            for (RegistryObject<SoundEvent> entry : source) bag.add(entry.get());
            Collections.shuffle(bag);
            // The repeat check only runs when a bag is refilled. With a shuffle of [A, B, C] and
            // last A, the bag becomes [B, C, A]. A single-track bag is left alone, since moving
            // its only entry changes nothing.
            if (bag.size() > 1 && bag.get(0) == last) bag.add(bag.remove(0));
            BAGS.put(state, bag);
        }
        SoundEvent picked = bag.remove(0);
        last = picked;
        return picked;
    }

    private static void start(Minecraft mc, State state) {
        SoundEvent event = draw(state);
        if (event == null) return;
        // The volume is read once per track, so a config change is heard from the next track on.
        float volume = ((Number) VoileConfig.CFG.musicVolume.get()).floatValue();
        // The track does not loop, so it ends on its own and tick() draws the next one. With no
        // attenuation, the zero coordinates have no effect on loudness.
        playing = new SimpleSoundInstance(event.m_11660_(), SoundSource.MUSIC,
                volume, 1.0f, SoundInstance.m_235150_(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        mc.m_91106_().m_120367_(playing);
    }

    /**
     * This also clears current, so a caller that wants a new mood must set it afterwards.
     */
    private static void stop(Minecraft mc) {
        if (playing != null) {
            mc.m_91106_().m_120399_(playing);
            playing = null;
        }
        current = State.NONE;
    }

    /** Stops the music and forgets every queue. */
    public static void reset() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) stop(mc);
        combatTicks = 0;
        gap = 0;
        BAGS.clear();
        last = null;
    }
}
