package fr.veldelio.voile.capability;

import fr.veldelio.voile.contract.Contract;
import fr.veldelio.voile.grade.Grade;
import fr.veldelio.voile.pact.Pact;
import fr.veldelio.voile.progress.Card;
import fr.veldelio.voile.progress.Forme;
import fr.veldelio.voile.progress.Oath;
import fr.veldelio.voile.progress.Stat;
import fr.veldelio.voile.progress.Technique;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/** Progression RPG d'un joueur dans Voile. */
public interface IVoileProgress {

    /** Nombre d'emplacements de pactes. */
    int PACTES = 3;

    // --- Fragments de maudit (monnaie) ---

    int getFragments();

    void setFragments(int fragments);

    /** Ajoute (positif) ou retire (négatif) des fragments. */
    void addFragments(int amount);

    /** Débite {@code amount} si le solde suffit. Retourne true si le paiement a réussi. */
    boolean spendFragments(int amount);

    // --- Niveau / attributs ---

    int getLevel();

    void setLevel(int level);

    int getXp();

    void setXp(int xp);

    int getStatPoints();

    void setStatPoints(int points);

    int getStat(Stat stat);

    void setStat(Stat stat, int value);

    /** Dépense 1 point d'attribut sur {@code stat} si dispo. Retourne true si fait. */
    boolean spendPoint(Stat stat);

    // --- Points de compétence ---

    int getSkillPoints();

    void setSkillPoints(int points);

    void addSkillPoints(int points);

    /** Rang de la compétence {@code skillId}. */
    int skillRank(String skillId);

    void setSkillRank(String skillId, int rank);

    /** Map des rangs de compétences (skillId → rang). */
    Map<String, Integer> getSkills();

    // --- Stats de combat ---

    /** Black Flashes portés. */
    int getBlackFlashes();

    /** +1 Black Flash. */
    void addBlackFlash();

    /** Donjons clos. */
    int getDungeonsCleared();

    /** Enregistre le kill de la famille {@code familyId} ; true si c'était le premier. */
    boolean recordFirstKill(String familyId);

    /** Familles déjà tuées au moins une fois. */
    Set<String> getFirstKills();

    /** Plus profond anneau-labyrinthe détruit. */
    int getDeepestRing();

    void setDeepestRing(int ring);

    /** +1 donjon clos. */
    void addDungeonCleared();

    // --- Techniques ---

    /** Technique équipée. */
    Technique getTechnique();

    void setTechnique(Technique technique);

    /** Forme active. */
    Forme getForme();

    void setForme(Forme forme);

    /** Style de Domaine. */
    int getDomainStyle();

    void setDomainStyle(int style);

    Set<Technique> getUnlockedTechniques();

    void unlockTechnique(Technique technique);

    /** Le joueur peut-il manier cette technique ? */
    boolean canWield(Technique technique);

    /** Emplacement de technique secondaire déjà gagné ? */
    boolean hasSecondSlot();

    /** Accorde l'emplacement secondaire. */
    void grantSecondSlot();

    /** Technique secondaire. */
    Technique getSecondary();

    /** Pose la technique secondaire. */
    void setSecondary(Technique technique);

    // --- Serments ---

    Set<Oath> getOaths();

    boolean hasOath(Oath oath);

    void swearOath(Oath oath);

    void forgetOath(Oath oath);

    /** Échéance de la cicatrice : game-time jusqu'auquel ce serment est refusé (0 = aucune). */
    long oathScar(Oath oath);

    /**
     * Takes the same game time that oathScar returns.
     */
    void setOathScar(Oath oath, long time);

    // --- Main de maudit (deck) ---

    Map<Card, Integer> getCards();

    int stacks(Card card);

    void addCard(Card card);

    /** Défausse une carte. Retourne true si retirée. */
    boolean removeCard(Card card);

    /** Offres de carte en attente. */
    int getPendingDraws();

    void setPendingDraws(int pending);

    /** L'offre courante — vide = pas d'offre. */
    List<Card> getOffer();

    void setOffer(List<Card> offer);

    // --- Grades & examens ---

    /** Victimes de ce grade au compteur. */
    int getGradeKills(int gradeOrdinal);

    void addGradeKill(int gradeOrdinal);

    /** Grade actuel. */
    Grade getGrade();

    void setGrade(Grade grade);

    /** Game-time avant lequel on ne peut pas repasser d'examen. */
    long getExamCooldown();

    void setExamCooldown(long tick);

    /** Nombre d'échecs d'examen. */
    int getExamFailures();

    void addExamFailure();

    /** Épreuves de l'Arène menées à bien. */
    int getTrialsCleared();

    void addTrialCleared();

    // --- Pactes : {@link #PACTES} emplacements ---

    /** Le pacte du slot {@code slot}. */
    Pact getPact(int slot);

    /** Installe / remplace le pacte du slot. */
    void setPact(int slot, Pact pact);

    /** Slot du pacte actif. */
    int getActivePact();

    void setActivePact(int slot);

    /** Contrats du joueur. */
    List<Contract> getContrats();

    void setContrats(List<Contract> contrats);

    /** Jour du dernier traitement des contrats. */
    long getContratsJour();

    /**
     * Takes a count of epoch days, not a game-time tick like setExamCooldown or setOathScar.
     */
    void setContratsJour(long epochDays);

    // --- Persistance ---

    CompoundTag serializeNBT();

    void deserializeNBT(CompoundTag nbt);

    void copyFrom(IVoileProgress other);
}
