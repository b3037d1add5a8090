/*
 * Holds one player's progression state as plain fields and collections: currency, level and stats,
 * skill-tree ranks, techniques, oaths and their scars, a card deck with an offer, grade kills and
 * exams, three pact slots and a contract board. Setters normalise their input: nulls become
 * default enums, negatives become 0, and ranks or deadlines of 0 or less are removed. Collection
 * getters return the live collections. serializeNBT writes each field under a fixed key, and
 * deserializeNBT reads the same keys back into cleared collections. Both deserializeNBT and
 * copyFrom set the grade before the stats, so every stat is clamped to that grade's cap.
 */
package fr.veldelio.voile.capability;

import fr.veldelio.voile.contract.Contract;
import fr.veldelio.voile.contract.ContractBoard;
import fr.veldelio.voile.grade.Grade;
import fr.veldelio.voile.pact.Pact;
import fr.veldelio.voile.progress.Card;
import fr.veldelio.voile.progress.Forme;
import fr.veldelio.voile.progress.Oath;
import fr.veldelio.voile.progress.Stat;
import fr.veldelio.voile.progress.Technique;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.util.Mth;

/**
 * Implémentation par défaut de {@link IVoileProgress}. Ne contient que des
 * données (nombres, collections).
 *
 * <p>{@link #setStat} clamp à 0..plafond du grade courant, {@link #setLevel} ramène
 * en dessous de 1 à 1, {@link #setXp}/{@link #setStatPoints} ramènent les négatifs à 0.</p>
 */
public class VoileProgress implements IVoileProgress {

    /**
     * Fragments never drop below 0 through setFragments or spendFragments, though deserializeNBT
     * stores the saved value exactly as read.
     */
    private int fragments;
    /**
     * Starts at 1, and both setLevel and deserializeNBT raise anything lower back to 1.
     */
    private int level = 1;
    private int xp;
    private int statPoints;
    /**
     * Only stats that have been set have an entry, and getStat reports 0 for a missing one. Each
     * stored value lies within 0 and the grade cap that applied when it was written.
     */
    private final EnumMap<Stat, Integer> stats = new EnumMap<>(Stat.class);

    /**
     * Maps each card to its number of stacks. addCard starts a missing card at 1, and removeCard
     * drops the entry instead of leaving a count of 0.
     */
    private final EnumMap<Card, Integer> cards = new EnumMap<>(Card.class);
    /**
     * Holds the cards on offer, in order. setOffer replaces the contents in place, so this list
     * object itself never changes.
     */
    private final List<Card> offer = new ArrayList<>(3);
    private int pendingDraws;

    /** Ids des entités déjà abattues. */
    private final Set<String> firstKills = new HashSet<>();
    /** Anneau le plus profond atteint (monotone). */
    private int deepestRing;

    /** La technique active actuelle. */
    private Technique technique = Technique.NONE;
    /** La forme choisie (TRAIT par défaut). */
    private Forme forme = Forme.TRAIT;
    /** Style du domaine. */
    private int domainStyle;
    /** Les techniques héritées débloquées. */
    private final EnumSet<Technique> unlocked = EnumSet.noneOf(Technique.class);
    /** La seconde technique tenue dans le second slot. */
    private Technique secondary = Technique.NONE;
    /** Le second slot a été ouvert. */
    private boolean secondSlot;

    /** Vœux prêtés. */
    private final EnumSet<Oath> oaths = EnumSet.noneOf(Oath.class);
    /** Échéance de la cicatrice de chaque vœu. */
    private final EnumMap<Oath, Long> scars = new EnumMap<>(Oath.class);

    /** Abattus par grade (index 1-4). */
    private final int[] gradeKills = new int[5];
    /** Grade actuel. */
    private Grade grade = Grade.AUCUN;
    /** Instant avant lequel le prochain examen est fermé. */
    private long examCooldown;
    /** Examens ratés. */
    private int examFailures;
    /** Épreuves franchies. */
    private int trialsCleared;

    /** Points d'arbre disponibles. */
    private int skillPoints;
    /** Rangs par nœud (absent = rang 0). */
    private final Map<String, Integer> skills = new HashMap<>();
    /** Black Flashes réussis. */
    private int blackFlashes;
    /** Repaires nettoyés. */
    private int dungeonsCleared;

    /** Trois emplacements de pacte. */
    private final Pact[] pacts = new Pact[3];
    /** Pacte actif (-1 : aucun). */
    private int activePact = -1;

    /** Contrats affichés ({@link #contratsJour} : jour d'émission, -1 : aucun). */
    private List<Contract> contrats = ContractBoard.vide();
    /**
     * -1 means no board has been issued, and deserializeNBT also uses it when the key is absent.
     */
    private long contratsJour = -1L;

    // --- Progression

    @Override
    public int getFragments() {
        return fragments;
    }

    @Override
    public void setFragments(int amount) {
        // Negative amounts become 0, so setFragments(-5) leaves 0.
        this.fragments = Math.max(0, amount);
    }

    @Override
    public void addFragments(int amount) {
        // Zero and negative amounts are ignored rather than subtracted; spendFragments is the way
        // to remove fragments.
        if (amount > 0) {
            setFragments(fragments + amount);
        }
    }

    @Override
    public boolean spendFragments(int amount) {
        // A cost of 0 or less counts as paid and leaves the balance untouched.
        if (amount <= 0) {
            return true;
        }
        // All or nothing: with 10 fragments, spending 12 returns false and keeps 10, while
        // spending 4 returns true and leaves 6.
        if (fragments < amount) {
            return false;
        }
        fragments -= amount;
        return true;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = Math.max(1, level);
    }

    @Override
    public int getXp() {
        return xp;
    }

    @Override
    public void setXp(int xp) {
        this.xp = Math.max(0, xp);
    }

    @Override
    public int getStatPoints() {
        return statPoints;
    }

    @Override
    public void setStatPoints(int points) {
        this.statPoints = Math.max(0, points);
    }

    // --- Stats

    @Override
    public int getStat(Stat stat) {
        return stats.getOrDefault(stat, 0);
    }

    /** Plafond de la stat pour le grade courant. */
    private int statCap() {
        // Delegates to Stat.capFor with the current grade, so the cap moves whenever setGrade or
        // deserializeNBT changes the grade.
        return Stat.capFor(grade);
    }

    @Override
    public void setStat(Stat stat, int value) {
        // Clamps between 0 and the cap. With a cap of 10, setStat(s, 14) stores 10 and setStat(s,
        // -3) stores 0.
        stats.put(stat, Mth.m_14045_(value, 0, statCap()));
    }

    @Override
    public boolean spendPoint(Stat stat) {
        // The cap check runs before the point is spent, so a stat already at its cap keeps the
        // point in the pool instead of losing it to a clamped write.
        if (statPoints <= 0 || getStat(stat) >= statCap()) {
            return false;
        }
        // With 2 points and a stat at 4, the call leaves 1 point and the stat at 5.
        statPoints--;
        setStat(stat, getStat(stat) + 1);
        return true;
    }

    // --- Arbre

    @Override
    public int getSkillPoints() {
        return skillPoints;
    }

    @Override
    public void setSkillPoints(int points) {
        this.skillPoints = Math.max(0, points);
    }

    @Override
    public void addSkillPoints(int amount) {
        if (amount > 0) {
            // Only positive amounts are added, the same rule as addFragments.
            setSkillPoints(skillPoints + amount);
        }
    }

    @Override
    public int skillRank(String nodeId) {
        return skills.getOrDefault(nodeId, 0);
    }

    @Override
    public void setSkillRank(String nodeId, int rank) {
        // A rank of 0 or less removes the node, so the map only ever holds positive ranks;
        // deserializeNBT applies the same filter.
        if (rank <= 0) {
            skills.remove(nodeId);
        } else {
            skills.put(nodeId, rank);
        }
    }

    @Override
    public Map<String, Integer> getSkills() {
        // Returns the live map, so a caller that changes it changes this object's state and what
        // serializeNBT writes.
        return skills;
    }

    @Override
    public int getBlackFlashes() {
        return blackFlashes;
    }

    @Override
    public void addBlackFlash() {
        blackFlashes++;
    }

    @Override
    public int getDungeonsCleared() {
        return dungeonsCleared;
    }

    @Override
    public void addDungeonCleared() {
        dungeonsCleared++;
    }

    // --- Technique

    @Override
    public Technique getTechnique() {
        return technique;
    }

    @Override
    public void setTechnique(Technique technique) {
        // Null becomes Technique.NONE, so getTechnique and serializeNBT never see null.
        this.technique = technique == null ? Technique.NONE : technique;
    }

    // --- Premiers abattus

    @Override
    public boolean recordFirstKill(String entityId) {
        // Null and empty ids are refused and report false, the same answer as an id already
        // recorded.
        if (entityId == null || entityId.isEmpty()) {
            return false;
        }
        // Set.add returns true only on the first record of an id, which tells the caller whether
        // this kill is new.
        return firstKills.add(entityId);
    }

    @Override
    public Set<String> getFirstKills() {
        // Returns the live set; deserializeNBT and copyFrom clear and refill this same object.
        return firstKills;
    }

    @Override
    public int getDeepestRing() {
        return deepestRing;
    }

    @Override
    public void setDeepestRing(int ring) {
        // Keeps the larger value, so a shallower ring never lowers the record: from 5,
        // setDeepestRing(3) keeps 5 and setDeepestRing(7) stores 7.
        this.deepestRing = Math.max(deepestRing, ring);
    }

    // --- Forme, domaine, héritées

    @Override
    public Forme getForme() {
        return forme;
    }

    @Override
    public void setForme(Forme forme) {
        // Null falls back to TRAIT, the field's starting value.
        this.forme = forme == null ? Forme.TRAIT : forme;
    }

    @Override
    public int getDomainStyle() {
        return domainStyle;
    }

    @Override
    public void setDomainStyle(int style) {
        // Negative styles become 0.
        this.domainStyle = Math.max(0, style);
    }

    @Override
    public Set<Technique> getUnlockedTechniques() {
        return unlocked;
    }

    @Override
    public void unlockTechnique(Technique technique) {
        // Seules les techniques héritées se débloquent ; les innées sont toujours à soi.
        if (technique != null && technique.inherited()) {
            unlocked.add(technique);
        }
    }

    @Override
    public boolean canWield(Technique technique) {
        // NONE is never wieldable, even though it is the default technique.
        if (technique == null || technique == Technique.NONE) {
            return false;
        }
        // A technique that is not inherited needs no unlock; an inherited one must be in the
        // unlocked set.
        return !technique.inherited() || unlocked.contains(technique);
    }

    @Override
    public boolean hasSecondSlot() {
        return secondSlot;
    }

    @Override
    public void grantSecondSlot() {
        // Only opens the slot; within this class the flag goes back to false only through
        // deserializeNBT.
        secondSlot = true;
    }

    @Override
    public Technique getSecondary() {
        return secondary;
    }

    @Override
    public void setSecondary(Technique technique) {
        // Null becomes NONE, as for the primary technique.
        this.secondary = technique == null ? Technique.NONE : technique;
    }

    // --- Voie des vœux

    @Override
    public Set<Oath> getOaths() {
        return oaths;
    }

    @Override
    public boolean hasOath(Oath oath) {
        // A null oath reads as not sworn.
        return oath != null && oaths.contains(oath);
    }

    @Override
    public void swearOath(Oath oath) {
        // Null is ignored, and swearing an oath that is already sworn changes nothing because the
        // oaths are a set.
        if (oath != null) {
            oaths.add(oath);
        }
    }

    @Override
    public void forgetOath(Oath oath) {
        oaths.remove(oath);
    }

    @Override
    public long oathScar(Oath oath) {
        // A result of 0 means no scar, since setOathScar never stores 0 or less.
        return scars.getOrDefault(oath, 0L);
    }

    @Override
    public void setOathScar(Oath oath, long until) {
        if (oath == null) {
            return;
        }
        // A deadline of 0 or less clears the scar instead of being stored.
        if (until <= 0L) {
            scars.remove(oath);
        } else {
            scars.put(oath, until);
        }
    }

    // --- Deck

    @Override
    public Map<Card, Integer> getCards() {
        return cards;
    }

    @Override
    public int stacks(Card card) {
        return cards.getOrDefault(card, 0);
    }

    @Override
    public void addCard(Card card) {
        // merge starts a new card at 1 and otherwise adds 1 to its count.
        cards.merge(card, 1, Integer::sum);
    }

    @Override
    public boolean removeCard(Card card) {
        // Returns false when the card is not held; otherwise one stack is removed.
        Integer current = cards.get(card);
        if (current == null) {
            return false;
        }
        // When the last stack goes, the entry is removed, so a count of 2 becomes 1 and the next
        // call drops the card; stacks() and serializeNBT never see a count of 0.
        if (current <= 1) {
            cards.remove(card);
        } else {
            cards.put(card, current - 1);
        }
        return true;
    }

    @Override
    public int getPendingDraws() {
        return pendingDraws;
    }

    @Override
    public void setPendingDraws(int draws) {
        this.pendingDraws = Math.max(0, draws);
    }

    @Override
    public List<Card> getOffer() {
        return offer;
    }

    @Override
    public void setOffer(List<Card> newOffer) {
        // Clears first, so a null argument leaves an empty offer.
        offer.clear();
        if (newOffer != null) {
            offer.addAll(newOffer);
        }
    }

    // --- Grade

    @Override
    public int getGradeKills(int grade) {
        // Grades outside 1..4 read as 0 instead of indexing past the array; index 0 of gradeKills
        // is never used.
        if (grade < 1 || grade > 4) {
            return 0;
        }
        return gradeKills[grade];
    }

    @Override
    public void addGradeKill(int grade) {
        // Grades outside 1..4 are ignored.
        if (grade >= 1 && grade <= 4) {
            gradeKills[grade]++;
        }
    }

    @Override
    public Grade getGrade() {
        return grade;
    }

    @Override
    public void setGrade(Grade newGrade) {
        // Null falls back to Grade.AUCUN.
        grade = newGrade == null ? Grade.AUCUN : newGrade;
        // Le plafond change avec le grade : on resserre les stats.
        for (Stat s : Stat.values()) {
            // setStat clamps, so writing each stat back to its own value fits it under the new
            // cap: 15 becomes 10 if the cap drops to 10. A higher cap leaves values as they are.
            setStat(s, getStat(s));
        }
    }

    @Override
    public long getExamCooldown() {
        return examCooldown;
    }

    @Override
    public void setExamCooldown(long until) {
        // Negative instants become 0.
        examCooldown = Math.max(0, until);
    }

    @Override
    public int getExamFailures() {
        return examFailures;
    }

    @Override
    public void addExamFailure() {
        examFailures++;
    }

    @Override
    public int getTrialsCleared() {
        return trialsCleared;
    }

    @Override
    public void addTrialCleared() {
        trialsCleared++;
    }

    // --- NBT

    @Override
    public CompoundTag serializeNBT() {
        // Every key written here must match the key deserializeNBT reads back; renaming one on a
        // single side makes that field load as empty or 0.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Fragments", fragments);
        tag.m_128405_("Level", level);
        tag.m_128405_("Xp", xp);
        tag.m_128405_("StatPoints", statPoints);
        tag.m_128405_("PendingDraws", pendingDraws);
        tag.m_128359_("Technique", technique.id());
        tag.m_128359_("Forme", forme.id());
        tag.m_128405_("DomainStyle", domainStyle);
        tag.m_128405_("DeepestRing", deepestRing);
        ListTag killsTag = new ListTag();
        // Writes each first-kill id as a string entry. The list follows the set's iteration order,
        // which carries no meaning.
        firstKills.forEach(id -> killsTag.add(StringTag.m_129297_(id)));
        tag.m_128365_("FirstKills", killsTag);
        tag.m_128359_("Secondary", secondary.id());
        tag.m_128379_("SecondSlot", secondSlot);
        ListTag oathTag = new ListTag();
        oaths.forEach(o -> oathTag.add(StringTag.m_129297_(o.id())));
        tag.m_128365_("Oaths", oathTag);
        CompoundTag scarTag = new CompoundTag();
        // Writes one long per scarred oath, keyed by the oath id; oaths without a scar get no key.
        scars.forEach((oath, until) -> scarTag.m_128356_(oath.id(), until));
        tag.m_128365_("OathScars", scarTag);
        ListTag unlockedTag = new ListTag();
        unlocked.forEach(t -> unlockedTag.add(StringTag.m_129297_(t.id())));
        tag.m_128365_("Heritees", unlockedTag);

        CompoundTag statTag = new CompoundTag();
        // Writes every stat, including those at 0, under Stat.key().
        for (Stat s : Stat.values()) {
            statTag.m_128405_(s.key(), getStat(s));
        }
        tag.m_128365_("Stats", statTag);

        CompoundTag cardTag = new CompoundTag();
        cards.forEach((card, count) -> cardTag.m_128405_(card.id(), count));
        tag.m_128365_("Cards", cardTag);

        ListTag offerTag = new ListTag();
        offer.forEach(card -> offerTag.add(StringTag.m_129297_(card.id())));
        tag.m_128365_("Offer", offerTag);

        // Grade kill counts go under Kills1 to Kills4, one int each.
        for (int g = 1; g <= 4; g++) {
            tag.m_128405_("Kills" + g, gradeKills[g]);
        }
        tag.m_128359_("Grade", grade.id());
        tag.m_128356_("ExamCooldown", examCooldown);
        tag.m_128405_("ExamFailures", examFailures);
        tag.m_128405_("Trials", trialsCleared);

        tag.m_128405_("SkillPoints", skillPoints);
        tag.m_128405_("BlackFlashes", blackFlashes);
        tag.m_128405_("Dungeons", dungeonsCleared);

        CompoundTag pactTag = new CompoundTag();
        // An empty slot gets no P entry, which is how deserializeNBT tells a missing pact from a
        // present one.
        for (int i = 0; i < 3; i++) {
            if (pacts[i] != null) {
                pactTag.m_128365_("P" + i, pacts[i].save());
            }
        }
        tag.m_128365_("Pactes", pactTag);
        // Written as stored, so -1 is saved as well.
        tag.m_128405_("PacteActif", activePact);

        // Un slot par contrat, compound vide pour un slot vide (le format
        // garde ses positions d'une sauvegarde à l'autre).
        ListTag contratTag = new ListTag();
        for (Contract c : contrats) {
            contratTag.add(c == null ? new CompoundTag() : c.save());
        }
        tag.m_128365_("Contrats", contratTag);
        tag.m_128356_("ContratsJour", contratsJour);

        CompoundTag skillTag = new CompoundTag();
        // Each node id becomes a key holding its rank; only positive ranks are in the map.
        skills.forEach(skillTag::m_128405_);
        tag.m_128365_("Skills", skillTag);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Int keys that are missing from the tag read as 0, so an older save without a given field
        // loads it as 0.
        fragments = tag.m_128451_("Fragments");
        // Only the level is clamped on load, so an absent key still gives level 1.
        level = Math.max(1, tag.m_128451_("Level"));
        xp = tag.m_128451_("Xp");
        statPoints = tag.m_128451_("StatPoints");
        pendingDraws = tag.m_128451_("PendingDraws");
        technique = Technique.byId(tag.m_128461_("Technique"));
        forme = Forme.byId(tag.m_128461_("Forme"));
        domainStyle = tag.m_128451_("DomainStyle");
        deepestRing = tag.m_128451_("DeepestRing");

        // 8 : listes de chaînes
        firstKills.clear();
        // The set is cleared before refilling, so loading replaces the kills rather than merging
        // them.
        ListTag killsTag = tag.m_128437_("FirstKills", 8);
        for (int i = 0; i < killsTag.size(); i++) {
            firstKills.add(killsTag.m_128778_(i));
        }

        secondary = Technique.byId(tag.m_128461_("Secondary"));
        secondSlot = tag.m_128471_("SecondSlot");
        oaths.clear();
        ListTag oathTag = tag.m_128437_("Oaths", 8);
        for (int i = 0; i < oathTag.size(); i++) {
            // Unknown oath ids are skipped.
            Oath oath = Oath.byId(oathTag.m_128778_(i));
            if (oath != null) {
                oaths.add(oath);
            }
        }
        scars.clear();
        CompoundTag scarTag = tag.m_128469_("OathScars");
        for (String key : scarTag.m_128431_()) {
            Oath oath = Oath.byId(key);
            // Keeps only positive deadlines for known oaths, the same rule as setOathScar.
            if (oath != null && scarTag.m_128454_(key) > 0) {
                scars.put(oath, scarTag.m_128454_(key));
            }
        }
        unlocked.clear();
        ListTag unlockedTag = tag.m_128437_("Heritees", 8);
        for (int i = 0; i < unlockedTag.size(); i++) {
            Technique found = Technique.byId(unlockedTag.m_128778_(i));
            if (found.inherited()) {  // une donnée corrompue ne déverrouille pas l'innée
                unlocked.add(found);
            }
        }

        for (int g = 1; g <= 4; g++) {
            gradeKills[g] = tag.m_128451_("Kills" + g);
        }
        // The grade is read here, before the Stats block below, because setStat clamps against the
        // cap of the grade set at that moment.
        grade = Grade.byId(tag.m_128461_("Grade"));
        examCooldown = tag.m_128454_("ExamCooldown");
        examFailures = tag.m_128451_("ExamFailures");
        trialsCleared = tag.m_128451_("Trials");

        skillPoints = tag.m_128451_("SkillPoints");
        blackFlashes = tag.m_128451_("BlackFlashes");
        dungeonsCleared = tag.m_128451_("Dungeons");
        // Resets the slots first, so a slot missing from the tag ends up empty instead of keeping
        // an earlier pact.
        Arrays.fill(pacts, null);
        CompoundTag pactTag = tag.m_128469_("Pactes");
        for (int i = 0; i < 3; i++) {
            if (pactTag.m_128441_("P" + i)) {
                pacts[i] = Pact.load(pactTag.m_128469_("P" + i));
            }
        }
        // An absent key starts at -1, which the fallback below then replaces when a pact exists.
        activePact = tag.m_128441_("PacteActif") ? tag.m_128451_("PacteActif") : -1;
        // A saved index that is out of range or points to an empty slot is replaced by the first
        // filled slot. A saved 2 with only P0 and P1 present gives 0, and with no pacts at all the
        // index stays -1.
        if (activePact < 0 || activePact >= 3 || pacts[activePact] == null) {
            activePact = -1;
            for (int i = 0; i < 3; i++) {
                if (pacts[i] != null) {
                    activePact = i;    // à défaut, le premier pacte tenu
                    break;
                }
            }
        }
        // 10 : liste de compounds
        contrats = ContractBoard.vide();
        // Starts from a fresh board and overwrites it slot by slot, keeping each position as it
        // was saved.
        ListTag contratTag = tag.m_128437_("Contrats", 10);
        // Stops at the shorter of the saved list and the board, so extra saved entries are dropped
        // and unsaved slots keep the fresh board's value.
        for (int i = 0; i < Math.min(contratTag.size(), contrats.size()); i++) {
            contrats.set(i, Contract.load(contratTag.m_128728_(i)));
        }
        // -1 when the key is absent, meaning no board has been issued.
        contratsJour = tag.m_128441_("ContratsJour") ? tag.m_128454_("ContratsJour") : -1L;

        skills.clear();
        CompoundTag skillTag = tag.m_128469_("Skills");
        for (String key : skillTag.m_128431_()) {
            int rank = skillTag.m_128451_(key);
            // Non-positive ranks are skipped, so the map keeps only positive ranks, as
            // setSkillRank does.
            if (rank > 0) {
                skills.put(key, rank);
            }
        }

        // Every stat is written after clearing; a stat missing from the tag reads as 0 before
        // clamping.
        stats.clear();
        CompoundTag statTag = tag.m_128469_("Stats");
        for (Stat s : Stat.values()) {
            setStat(s, statTag.m_128451_(s.key()));   // resserre sur le grade déjà lu
        }

        cards.clear();
        CompoundTag cardTag = tag.m_128469_("Cards");
        for (String key : cardTag.m_128431_()) {
            // Unknown card ids are dropped, while counts for known cards are stored as read.
            Card card = Card.byId(key);
            if (card != null) {
                cards.put(card, cardTag.m_128451_(key));
            }
        }

        offer.clear();
        ListTag offerTag = tag.m_128437_("Offer", 8);
        for (int i = 0; i < offerTag.size(); i++) {
            Card card = Card.byId(offerTag.m_128778_(i));
            if (card != null) {
                offer.add(card);     // les cartes inconnues sont juste ignorées
            }
        }
    }

    // --- Copie

    @Override
    public void copyFrom(IVoileProgress other) {
        // Copies through the setters where they exist, so the same clamps apply to the copied
        // values.
        setFragments(other.getFragments());
        setLevel(other.getLevel());
        setXp(other.getXp());
        setStatPoints(other.getStatPoints());
        // The grade is set before the stats loop, so each copied stat is clamped to this grade's
        // cap, the same order deserializeNBT uses.
        setGrade(other.getGrade());
        examCooldown = other.getExamCooldown();
        examFailures = other.getExamFailures();
        trialsCleared = other.getTrialsCleared();
        for (Stat s : Stat.values()) {
            setStat(s, other.getStat(s));
        }
        // Each collection is cleared and then filled from the other object's, so this object keeps
        // its own collection instances rather than sharing them.
        cards.clear();
        cards.putAll(other.getCards());
        setOffer(other.getOffer());
        setPendingDraws(other.getPendingDraws());
        setTechnique(other.getTechnique());
        setForme(other.getForme());
        setDomainStyle(other.getDomainStyle());
        firstKills.clear();
        firstKills.addAll(other.getFirstKills());
        deepestRing = other.getDeepestRing();
        unlocked.clear();
        unlocked.addAll(other.getUnlockedTechniques());
        setSecondary(other.getSecondary());
        if (other.hasSecondSlot()) {
            grantSecondSlot();
        }
        oaths.clear();
        oaths.addAll(other.getOaths());
        scars.clear();
        // Scars are copied by asking about each oath in turn and keeping only positive deadlines.
        for (Oath oath : Oath.values()) {
            long until = other.oathScar(oath);
            if (until > 0) {
                scars.put(oath, until);
            }
        }
        for (int g = 1; g <= 4; g++) {
            gradeKills[g] = other.getGradeKills(g);
        }
        setSkillPoints(other.getSkillPoints());
        skills.clear();
        skills.putAll(other.getSkills());
        blackFlashes = other.getBlackFlashes();
        dungeonsCleared = other.getDungeonsCleared();
        // Each slot holds whatever object the other progress returns from getPact.
        for (int i = 0; i < 3; i++) {
            pacts[i] = other.getPact(i);
        }
        activePact = other.getActivePact();
        // Builds a new list holding the same Contract elements, so later changes to one list do
        // not affect the other.
        contrats = new ArrayList<>(other.getContrats());
        contratsJour = other.getContratsJour();
    }

    // --- Pactes et contrats

    @Override
    public Pact getPact(int slot) {
        // Out-of-range slots read as empty.
        return slot >= 0 && slot < 3 ? pacts[slot] : null;
    }

    @Override
    public void setPact(int slot, Pact pact) {
        if (slot < 0 || slot >= 3) {
            return;
        }
        pacts[slot] = pact;
        // Emptying the active slot also clears the active index; filling a slot does not make it
        // active.
        if (pact == null && activePact == slot) {
            activePact = -1;
        }
    }

    @Override
    public int getActivePact() {
        return activePact;
    }

    @Override
    public void setActivePact(int slot) {
        // Out-of-range slots become -1; this method does not check that the slot holds a pact.
        activePact = slot >= 0 && slot < 3 ? slot : -1;
    }

    @Override
    public List<Contract> getContrats() {
        return contrats;
    }

    @Override
    public void setContrats(List<Contract> contrats) {
        // Copies the given list, so later changes to the argument do not reach this board; null
        // gives a fresh empty board.
        this.contrats = contrats == null ? ContractBoard.vide() : new ArrayList<>(contrats);
    }

    @Override
    public long getContratsJour() {
        return contratsJour;
    }

    @Override
    public void setContratsJour(long jour) {
        // Stored without clamping; -1 is the value that means no board.
        this.contratsJour = jour;
    }
}
