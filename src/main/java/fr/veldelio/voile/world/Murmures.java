package fr.veldelio.voile.world;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.pact.PactManager;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Les murmures de la Voile : des lignes traduites envoyées au joueur selon
 * sa situation (santé basse, énergie vide, lieu lointain, pacte, foyer,
 * fortune, nuit à découvert).
 *
 * <p>Au plus un murmure par {@link #REPOS} ticks, et seulement une fois sur
 * {@link #CHANCE} quand le délai est écoulé. Le coup noir
 * ({@link #surCoupNoir}) peut murmurer hors délai. Les {@link #MEMOIRE}
 * dernières lignes entendues sont évitées.</p>
 *
 * <p>Non sauvegardé : tout vit en mémoire.</p>
 */
public final class Murmures {

    /** Quatre minutes de paix entre deux murmures. */
    private static final long REPOS = 20 * 60 * 4;
    /** Un essai sur {@link #CHANCE} murmure. */
    private static final int CHANCE = 6;
    /** Nombre de dernières lignes évitées. */
    private static final int MEMOIRE = 3;

    /** Les situations qui murmurent, et leur nombre de lignes. */
    public enum Situation {
        /**
         * Each count is the number of lang lines, keyed .0 to .(count - 1).
         */
        LOIN(5),
        SANG(5),
        VIDE(4),
        NUIT(5),
        NOIR(4),
        LIE(4),
        FOYER(4),
        OR(4);

        private final int lignes;

        Situation(int lignes) {
            this.lignes = lignes;
        }

        public int lignes() {
            return lignes;
        }

        /** Le suffixe de la clé lang : {@code voile.murmure.<key>.N}. */
        public String key() {
            // For example, LOIN gives "voile.murmure.loin.0".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Entries are keyed by player UUID and removed only by clear().
     */
    private static final Map<UUID, Long> DERNIER = new HashMap<>();
    private static final Map<UUID, Deque<String>> DEJA = new HashMap<>();

    private Murmures() {
    }

    /** Essai du tick : s'il réussit, murmure la situation du joueur. */
    public static void tick(ServerPlayer player, IVoileProgress voile, ICursedEnergy energie) {
        long now = player.m_9236_().m_46467_();
        Long dernier = DERNIER.get(player.m_20148_());
        // REPOS is 4800 ticks, counted in the player's current level's game time.
        if (dernier != null && now - dernier < REPOS) return;
        if (player.m_5833_() || player.m_7500_() || !player.m_6084_()) return;
        if (player.m_217043_().m_188503_(CHANCE) != 0) return;
        Situation situation = situationDe(player, voile, energie);
        // When no situation applies, the delay is not restarted, so the next call can try again.
        if (situation == null) return;
        DERNIER.put(player.m_20148_(), now);
        murmure(player, situation);
    }

    private static Situation situationDe(ServerPlayer player, IVoileProgress voile, ICursedEnergy energie) {
        // The checks run in priority order and the first match wins. SANG fires at 25% health or
        // less, e.g. 5 of 20.
        if (player.m_21223_() <= player.m_21233_() * 0.25F) return Situation.SANG;
        // A null energy skips VIDE. Otherwise VIDE fires at 5% of max energy or less.
        if (energie != null && energie.getEnergy() <= energie.getMaxEnergy() * 0.05F) return Situation.VIDE;
        int anneau = VoileData.get(player.f_8924_).ring(player.m_146902_());
        // anneau lointain, aucun autre joueur à moins de 64 blocs
        if (anneau >= 8
                && player.m_284548_().m_8795_(other -> other != player && other.m_20280_(player) < 64 * 64.0).isEmpty()) {
            return Situation.LOIN;
        }
        if (PactManager.dehors(player) != null) return Situation.LIE;
        // FOYER is checked only after LIE, so a bound player at ring 0 hears LIE.
        if (anneau == 0) return Situation.FOYER;
        if (voile.getFragments() >= 4000) return Situation.OR;
        // la nuit, à ciel ouvert
        if (!player.m_9236_().m_46461_() && player.m_9236_().m_45527_(player.m_20183_())) return Situation.NUIT;
        return null;
    }

    /** Hook du coup noir : une chance sur {@link #CHANCE} de murmurer. */
    public static void surCoupNoir(ServerPlayer player) {
        // Ignores REPOS but restarts it, which delays the next ordinary whisper.
        if (player.m_217043_().m_188503_(CHANCE) != 0) return;
        DERNIER.put(player.m_20148_(), player.m_9236_().m_46467_());
        murmure(player, Situation.NOIR);
    }

    /** Envoie la ligne en gris italique, avec un souffle discret. */
    private static void murmure(ServerPlayer player, Situation situation) {
        String cle = choisit(player, situation);
        player.m_213846_(Component.m_237115_(cle)
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        player.m_6330_(VoileSounds.VOIX_SOUFFLE.get(), SoundSource.AMBIENT, 0.2F, 1.7F);
    }

    private static String choisit(ServerPlayer player, Situation situation) {
        // The memory is shared across all situations and holds at most MEMOIRE keys.
        Deque<String> memoire = DEJA.computeIfAbsent(player.m_20148_(), id -> new ArrayDeque<>());
        String prefixe = "voile.murmure." + situation.key() + ".";
        List<String> libres = libres(memoire, prefixe, situation.lignes());
        // With MEMOIRE at 3 and every situation having at least 4 lines, some line is always free.
        // This branch runs only if a situation has MEMOIRE lines or fewer.
        if (libres.isEmpty()) {
            // toutes les lignes de la situation ont été entendues : on oublie
            // tout sauf la dernière, pour ne pas la répéter aussitôt
            String derniere = null;
            // The deque's last matching entry is the most recently heard line.
            for (String vu : memoire) if (vu.startsWith(prefixe)) derniere = vu;
            String garde = derniere;
            memoire.removeIf(vu -> vu.startsWith(prefixe) && !vu.equals(garde));
            libres = libres(memoire, prefixe, situation.lignes());
            if (libres.isEmpty()) libres = List.of(prefixe + 0);
        }
        String cle = libres.get(player.m_217043_().m_188503_(libres.size()));
        // After adding, the oldest keys are dropped until only MEMOIRE remain.
        memoire.addLast(cle);
        while (memoire.size() > MEMOIRE) memoire.removeFirst();
        return cle;
    }

    private static List<String> libres(Deque<String> memoire, String prefixe, int lignes) {
        List<String> libres = new ArrayList<>(lignes);
        for (int i = 0; i < lignes; i++) {
            String candidat = prefixe + i;
            if (!memoire.contains(candidat)) libres.add(candidat);
        }
        return libres;
    }

    /** Vide les délais et la mémoire des lignes. */
    public static void clear() {
        DERNIER.clear();
        DEJA.clear();
    }
}
