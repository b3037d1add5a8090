package fr.veldelio.voile.contract;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.difficulty.Menace;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.item.VoileItems;
import fr.veldelio.voile.network.PacketContrats;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * La logique des contrats.
 *
 * <p>TROIS rôles :
 * <ol>
 *   <li><b>Le TIRAGE</b> ({@link #assure}) : chaque nouveau jour, ou si la liste est vide,
 *       trois contrats de genres distincts.</li>
 *   <li><b>L'AVANCÉE</b> ({@link #onKill} & co) : chaque contrat concerné s'incrémente,
 *       et celui qui COMPLÈTE prévient le joueur UNE fois.</li>
 *   <li><b>L'ENCAISSEMENT</b> ({@link #reclame}) : paie la prime — fragments, expérience,
 *       et une GRAINE sur les primes généreuses.</li>
 * </ol>
 */
public final class ContractBoard {

    /** Le nombre de lignes du tableau. */
    public static final int LIGNES = 3;

    private ContractBoard() {}

    // ===== le tirage =====

    /** Tire de nouveaux contrats si le jour a changé ou si la liste est vide. Renvoie {@code true}
     *  si la liste vient de CHANGER. */
    public static boolean assure(ServerPlayer p, IVoileProgress pr) {
        // The game time is divided by the 24000-tick day, so the number changes once per in-game
        // day.
        long jour = p.m_9236_().m_46468_() / 24000L;
        List<Contract> courants = pr.getContrats();
        // A list of the wrong size or made only of nulls counts as empty. It is redrawn whatever
        // the day.
        boolean vide = courants.size() != LIGNES || courants.stream().allMatch(c -> c == null);
        if (!vide && pr.getContratsJour() == jour) return false;
        // The new draw replaces every contract, including completed ones not yet claimed.
        pr.setContrats(tire(p.m_217043_()));
        pr.setContratsJour(jour);
        // annonce seulement une rotation, pas un premier tirage
        if (!vide) {
            p.m_5661_(Component.m_237115_("voile.contrat.rotation").m_130940_(ChatFormatting.GOLD), false);
            p.m_6330_(SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5f, 1.1f);
        }
        return true;
    }

    /** Des genres DISTINCTS au hasard ; complète par null s'il en manque. */
    private static List<Contract> tire(RandomSource random) {
        // Removing each drawn genre from the pool keeps the three genres distinct. With nine
        // genres, the null padding only applies if fewer than LIGNES remain.
        List<Contract.Genre> pool = new ArrayList<>(EnumSet.allOf(Contract.Genre.class));
        List<Contract> sortis = new ArrayList<>(LIGNES);
        for (int i = 0; i < LIGNES && !pool.isEmpty(); i++) {
            // This is remove(int), so it removes by index and returns the genre.
            Contract.Genre genre = pool.remove(random.m_188503_(pool.size()));
            sortis.add(Contract.tire(genre, random));
        }
        while (sortis.size() < LIGNES) sortis.add(null);
        return sortis;
    }

    // ===== l'avancée =====

    /** Une victime vient de mourir de la main du joueur. */
    public static void onKill(ServerPlayer killer, IVoileProgress pr, LivingEntity victim, int ring) {
        // Any trait makes the victim an elite.
        boolean elite = Menace.traitOf(victim) != null;
        // les victimes qui ne sont pas des fléaux comptent comme grade 4
        int grade = victim instanceof Curse curse ? curse.grade() : 4;
        for (Contract c : pr.getContrats()) {
            if (c == null) continue;
            boolean fini = switch (c.genre()) {
                case FLEAUX -> c.avance(1);
                // Short-circuit: a victim above grade 3 never calls avance.
                case GRADE -> grade <= 3 && c.avance(1);
                case ELITES -> elite && c.avance(1);
                // One kill can advance FLEAUX and SANS_MOURIR together.
                case SANS_MOURIR -> c.avance(1);
                default -> false;
            };
            if (fini) annonce(killer, c);
        }
        // The list is sent on every kill, even when nothing moved.
        pousse(killer, pr);
    }

    /** Un BLACK FLASH vient d'être décoché. */
    public static void onBlackFlash(ServerPlayer p) { avance(p, Contract.Genre.COUP_NOIR, 1); }

    /** Une TECHNIQUE vient d'être déclenchée. */
    public static void onTechnique(ServerPlayer p) { avance(p, Contract.Genre.TECHNIQUES, 1); }

    /** Un CHUNK vient de réussir. */
    public static void onChunk(ServerPlayer p) { avance(p, Contract.Genre.CHUNKS, 1); }

    /** Une FAILLE atteinte. */
    public static void onFaille(ServerPlayer p) { avance(p, Contract.Genre.FAILLE, 1); }

    /** Le PANACHE vient de passer au rang A. */
    public static void onPanache(ServerPlayer p) { avance(p, Contract.Genre.PANACHE, 1); }

    /** Le joueur MEURT : chaque contrat « sans mourir » EN COURS se ROMPT. */
    public static void onMort(ServerPlayer p) {
        VoileCapabilities.progressOf(p).ifPresent(pr -> {
            for (Contract c : pr.getContrats()) {
                // fait() > 0 skips the rupture message for contracts never started.
                if (c != null && c.genre() == Contract.Genre.SANS_MOURIR && c.fait() > 0) {
                    c.rompt();
                    p.m_5661_(Component.m_237115_("voile.contrat.rompu").m_130940_(ChatFormatting.DARK_RED), false);
                }
            }
            pousse(p, pr);
        });
    }

    private static void avance(ServerPlayer p, Contract.Genre genre, int combien) {
        VoileCapabilities.progressOf(p).ifPresent(pr -> {
            boolean bouge = false;
            for (Contract c : pr.getContrats()) {
                if (c == null || c.genre() != genre) continue;
                // A matching contract triggers the send even when avance refused to move it.
                bouge = true;
                if (c.avance(combien)) annonce(p, c);
            }
            if (bouge) pousse(p, pr);
        });
    }

    private static void annonce(ServerPlayer p, Contract c) {
        p.m_5661_(Component.m_237110_("voile.contrat.pret", c.titre()).m_130940_(ChatFormatting.GREEN), false);
        p.m_6330_(SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7f, 1.5f);
    }

    // ===== l'encaissement =====

    /** RÉCLAME le contrat de la ligne : paie la prime une seule fois. */
    public static void reclame(ServerPlayer p, int ligne) {
        IVoileProgress pr = VoileCapabilities.progressOf(p).orElse(null);
        // Out-of-range lines return silently, without the denied sound.
        if (pr == null || ligne < 0 || ligne >= LIGNES) return;
        List<Contract> contrats = pr.getContrats();
        Contract c = ligne < contrats.size() ? contrats.get(ligne) : null;
        if (c == null || c.reclame() || !c.complet()) {
            p.m_6330_(VoileSounds.UI_DENIED.get(), SoundSource.PLAYERS, 0.6f, 1f);
            return;
        }
        // The contract is marked before paying, so a second claim fails the check above.
        c.marqueReclame();
        // The player's level scales both the fragments and the experience.
        int ring = pr.getLevel();
        int frag = c.fragments(ring);
        pr.addFragments(frag);
        Leveling.grant(p, c.xp(ring));
        // prime généreuse : une graine, lâchée au sol si l'inventaire est plein
        if (c.genereux()) {
            ItemStack graine = new ItemStack(VoileItems.GRAINE.get());
            // If the inventory refuses the seed, it is dropped instead.
            if (!p.m_150109_().m_36054_(graine)) p.m_36176_(graine, false);
        }
        p.m_5661_(Component.m_237110_("voile.contrat.paye", c.titre(), frag).m_130940_(ChatFormatting.GOLD), false);
        p.m_6330_(VoileSounds.UI_BUY.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        pousse(p, pr);
    }

    /** Envoie la liste complète des contrats au joueur. */
    public static void pousse(ServerPlayer p, IVoileProgress pr) {
        VoileNetwork.toPlayer(p, new PacketContrats(pr.getContrats()));
    }

    /** Une liste de LIGNES contrats vides. */
    public static List<Contract> vide() {
        // This gives LIGNES nulls wrapped in an ArrayList, so the result can be modified.
        return new ArrayList<>(Arrays.asList(new Contract[LIGNES]));
    }
}
