package fr.veldelio.voile.progress;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.skill.Skills;

import net.minecraft.util.Mth;

/**
 * The single source of truth for every player bonus.
 *
 * <ul>
 *   <li>Every Vector point gives a fixed bonus, defined by
 *       {@link Stat#perPoint()}.</li>
 *   <li>Every Augmentation adds its effect once per stack.</li>
 * </ul>
 * Some results are further scaled by the grade, Oaths, skills or world rules.
 */
public final class Bonuses {

    /**
     * Only static helpers; never instantiated.
     */
    private Bonuses() {
    }

    // ---------------------------------------------------------------- energy

    /**
     * The player's usable Energy capacity, from Vector, Augmentations, skills,
     * grade and world rules. Never below 1.
     */
    public static float maxEnergy(IVoileProgress p) {
        // The config base comes first; every later addition is flat and is scaled together with it
        // by grade and world rules.
        float max = (float) VoileConfig.CFG.baseMaxEnergy.get().doubleValue();
        max += (float) p.getStat(Stat.FLUX) * (float) Stat.FLUX.perPoint();
        max += p.stacks(Card.SOUFFLE) * 8f;            // Souffle
        max += p.stacks(Card.RESERVE_PROFONDE) * 20f;  // Réserve profonde
        max += Skills.maxEnergyBonus(p);
        max += p.stacks(Card.POUMONS) * 6f;
        max += p.stacks(Card.SOUFFLE_PROFOND) * 18f;
        // The single-copy cards add a fixed amount whatever their stack count.
        if (p.stacks(Card.COEUR_SANS_FOND) > 0) max += 120f; // Cœur sans fond
        if (p.stacks(Card.MAREE) > 0) max += 40f;
        if (p.stacks(Card.LE_SEUIL_OUVERT) > 0) max += 50f;
        // Scaled by the current grade, then by the world rules.
        max *= p.getGrade().energyFactor();
        // World rules multiply after the grade factor. Since both are multipliers, their order
        // does not change the result.
        max *= fr.veldelio.voile.worldevent.VoileRules.maxEnergy();
        // Floored at 1, so a world-rule factor of 0 still leaves a capacity of 1.
        return Math.max(1f, max);
    }

    /** Energy regenerated per second. */
    public static float regenPerSecond(IVoileProgress p) {
        float regen = (float) VoileConfig.CFG.regenPerSecond.get().doubleValue();
        regen += (float) p.getStat(Stat.CONTROLE) * (float) Stat.CONTROLE.perPoint();
        regen += Skills.regenBonus(p);
        regen += p.stacks(Card.SOUFFLE_COURT) * 0.3f;
        regen += p.stacks(Card.VEILLEE) * 0.2f;
        regen += p.stacks(Card.SOURCE) * 0.5f;
        if (p.stacks(Card.MAREE) > 0) regen += 0.8f;
        if (p.stacks(Card.LE_SEUIL_OUVERT) > 0) regen += 1.0f;
        // Multipliers come after all flat additions, so they also shrink card and skill bonuses.
        // Example: regen 2.0 with Cœur sans fond and La Faim gives 2.0 * 0.6 * 0.5 = 0.6.
        if (p.stacks(Card.COEUR_SANS_FOND) > 0) regen *= 0.6f;
        if (p.stacks(Card.LA_FAIM) > 0) regen *= 0.5f;
        // Le Silence overrides every bonus, even when regen would be positive.
        if (p.stacks(Card.LE_SILENCE) > 0) return 0f;
        // Regen is never negative.
        return Math.max(0f, regen);
    }

    /** Cost multiplier for techniques and abilities. */
    public static float costFactor(IVoileProgress p) {
        // Each Contrôle point cuts 0.5%. Example: 20 Contrôle and 2 Econome give 1 - 0.10 - 0.12 =
        // 0.78 before the skill reduction.
        float factor = 1f
                - p.getStat(Stat.CONTROLE) * 0.005f
                - p.stacks(Card.ECONOME) * 0.06f
                - p.stacks(Card.FRUGAL) * 0.03f
                - p.stacks(Card.RESPIRATION_LONGUE) * 0.05f
                - Skills.costReduction(p);
        return Mth.m_14036_(factor, 0.25f, 1.0f);
    }

    /** Whether technique costs are paid in health instead of Energy. */
    public static boolean payTechniquesInHealth(IVoileProgress p) {
        return p.stacks(Card.VASE_FELEE) > 0;
    }

    // ---------------------------------------------------------------- combat

    /**
     * Multiplier applied to cursed damage, including grade
     * and Oath damage factors.
     */
    public static float cursedDamage(IVoileProgress p, float healthFraction, boolean night) {
        float factor = 1f + (float) p.getStat(Stat.PUISSANCE) * (float) Stat.PUISSANCE.perPoint();
        // The bonus grows by 0.8 per missing fraction of health and caps at 0.4, which is reached
        // at half health. Example: 0.75 health gives +0.2.
        if (p.stacks(Card.SANGUIN) > 0 && healthFraction < 1f)
            factor += Math.min(0.4f, (1f - healthFraction) * 0.8f);
        if (p.stacks(Card.LE_MARCHE) > 0) factor += 0.45f;
        if (p.stacks(Card.LE_SILENCE) > 0) factor += 0.35f;
        factor += p.stacks(Card.MORSURE) * 0.05f;
        factor += p.stacks(Card.FORGE_INTERIEURE) * 0.09f;
        if (p.stacks(Card.LE_SOMMET) > 0) factor += 0.1f;
        // Applies only strictly below 30% health.
        if (p.stacks(Card.DERNIER_SOUFFLE) > 0 && healthFraction < 0.3f) factor += 0.35f;
        if (p.stacks(Card.LE_MIROIR) > 0) factor += 0.4f;
        // Doubles everything summed so far, because the additive bonuses are applied above it.
        // Oath, grade and ascendant factors multiply afterwards.
        if (p.stacks(Card.YEUX_COUSUS) > 0 && night) factor *= 2f;
        factor *= fr.veldelio.voile.oath.Oaths.damageFactor(p);
        factor *= p.getGrade().damageFactor();
        // Ascendant skill progression adds a flat multiplier on top.
        if (fr.veldelio.voile.skill.Skills.ascendant(p)) factor *= 1.2f;
        // There is no floor or cap on the result.
        return factor;
    }

    /** Added to the base black-flash chance. */
    public static float blackFlashBonus(IVoileProgress p) {
        // This is added to the chance, not multiplied. Example: 3 Etincelle noire plus Foudre
        // blanche give 0.06 + 0.06 = 0.12, before skills.
        return p.stacks(Card.ETINCELLE_NOIRE) * 0.02f
                + (p.stacks(Card.FOUDRE_BLANCHE) > 0 ? 0.06f : 0f)
                + fr.veldelio.voile.skill.Skills.blackFlashChanceBonus(p);
    }

    /** Damage multiplier for the {@code chain}-th strike of a combo (1 = first). */
    public static float chainMultiplier(IVoileProgress p, int chain) {
        // Without Chaîne noire, or for chain 1 or below (including 0 and negatives), there is no
        // bonus.
        if (p.stacks(Card.CHAINE_NOIRE) <= 0 || chain <= 1) return 1f;
        // Every strike from the 4th onward uses 3.5.
        return switch (Math.min(chain, 4)) {
            case 2 -> 1.6f;
            case 3 -> 2.4f;
            default -> 3.5f;
        };
    }

    /** Extra fragments from cards and skills. */
    public static int fragmentBonus(IVoileProgress p) {
        // Vorace and Charognard add one fragment per stack.
        return p.stacks(Card.VORACE) + p.stacks(Card.CHAROGNARD)
                + (p.stacks(Card.LE_JOUR_SANS_FIN) > 0 ? 2 : 0)
                + fr.veldelio.voile.skill.Skills.fragmentBonus(p);
    }

    /** Devour fraction from cards and skills. */
    public static float devourFraction(IVoileProgress p) {
        return (p.stacks(Card.DEVOREUR) > 0 ? 0.15f : 0f)
                + p.stacks(Card.APPETIT) * 0.03f
                + (p.stacks(Card.LA_FAIM) > 0 ? 0.25f : 0f)
                + fr.veldelio.voile.skill.Skills.devourBonus(p);
    }

    /** True when the player's hits pierce armour. */
    public static boolean pierces(IVoileProgress p) {
        return p.stacks(Card.FRACTURE) > 0 || p.stacks(Card.RUPTURE_NOIRE) > 0
                || fr.veldelio.voile.skill.Skills.piercesArmour(p);
    }

    // --------------------------------------------------------------- wealth

    /** Extra card draws per level, from Le Prix and from Oaths. */
    public static int extraDrawsPerLevel(IVoileProgress p) {
        return (p.stacks(Card.LE_PRIX) > 0 ? 2 : 0)
                + fr.veldelio.voile.oath.Oaths.extraDraws(p);
    }

    // -------------------------------------------------------------- stats

    public static double maxHealthDelta(IVoileProgress p) {
        // Returns an amount added on top of base health, not a total.
        return p.getStat(Stat.VITALITE) * Stat.VITALITE.perPoint()
                + p.stacks(Card.ENDURANCE) * 2.0
                + p.stacks(Card.CICATRICES) * 1.5
                + p.stacks(Card.VIGUEUR) * 3.0
                + p.stacks(Card.CHAIR_DURE) * 5.0
                + fr.veldelio.voile.skill.Skills.healthBonus(p);
    }

    public static double armourDelta(IVoileProgress p) {
        // Corps uses a fixed 0.05 per point here, while meleeFactor uses Stat.CORPS.perPoint().
        return p.getStat(Stat.CORPS) * 0.05
                + p.stacks(Card.PEAU_DURE) * 1.0
                + p.stacks(Card.PEAU_DE_PIERRE) * 2.0
                + p.stacks(Card.CUIR_EPAIS) * 1.0
                + p.stacks(Card.PEAU_TANNEE) * 2.0
                + p.stacks(Card.CARAPACE_NOIRE) * 3.0
                + (p.stacks(Card.PEAU_DU_VIDE) > 0 ? 6.0 : 0.0)
                + fr.veldelio.voile.skill.Skills.armourBonus(p);
    }

    public static double meleeFactor(IVoileProgress p) {
        return p.getStat(Stat.CORPS) * Stat.CORPS.perPoint()
                + p.stacks(Card.MAIN_SURE) * 0.04
                + p.stacks(Card.AFFUTAGE) * 0.03
                + p.stacks(Card.LAME_LOURDE) * 0.06
                + fr.veldelio.voile.skill.Skills.meleeBonus(p);
    }

    public static double attackSpeedFactor(IVoileProgress p) {
        // Lame lourde trades attack speed for melee, so the result can be negative. Example: 2
        // Lame lourde alone give -0.08.
        return p.stacks(Card.REFLEXE) * 0.05
                + p.stacks(Card.SECONDE_LAME) * 0.08
                + p.stacks(Card.NERFS) * 0.04
                + p.stacks(Card.MAIN_LESTE) * 0.06
                + p.stacks(Card.LAME_VIVE) * 0.1
                - p.stacks(Card.LAME_LOURDE) * 0.04;
    }

    public static double speedFactor(IVoileProgress p) {
        // Carapace noire subtracts speed, so the result can be negative.
        return p.getStat(Stat.CELERITE) * Stat.CELERITE.perPoint()
                + p.stacks(Card.PAS_LEGER) * 0.03
                + p.stacks(Card.FOULEE) * 0.02
                + (p.stacks(Card.FOUDRE_BLANCHE) > 0 ? 0.08 : 0.0)
                - p.stacks(Card.CARAPACE_NOIRE) * 0.02
                + fr.veldelio.voile.skill.Skills.speedBonus(p);
    }

    // ----------------------------------------------------------- disciplines

    public static float xpFactor(IVoileProgress p) {
        // Starts at 1. Example: 2 Glaneur give 1.30 before the grade factor.
        float cards = 1f
                + p.stacks(Card.GLANEUR) * 0.15f
                + p.stacks(Card.RECUPERATION) * 0.02f
                + p.stacks(Card.GLANE_PROFONDE) * 0.06f
                + (p.stacks(Card.AVIDITE) > 0 ? 0.2f : 0f)
                + (p.stacks(Card.LA_DETTE) > 0 ? 0.6f : 0f)
                + (p.stacks(Card.LE_JOUR_SANS_FIN) > 0 ? 0.25f : 0f);
        // Scaled by the current grade.
        return cards * p.getGrade().xpFactor();
    }

    public static float techniqueCooldownFactor(IVoileProgress p) {
        // Cuts are summed before being applied. Example: 2 Respiration, 2 Echo court and Le Pacte
        // give 0.16 + 0.12 + 0.20 = 0.48, so the factor is 0.52.
        float cut = p.stacks(Card.RESPIRATION) * 0.08f
                + p.stacks(Card.ECHO_COURT) * 0.06f
                + (p.stacks(Card.LE_PACTE) > 0 ? 0.2f : 0f);
        return Mth.m_14036_(1f - cut, 0.4f, 1f);
    }

    public static float techniquePotency(IVoileProgress p) {
        return 1f
                + p.stacks(Card.SECOND_TRANCHANT) * 0.1f
                + (p.stacks(Card.COEUR_DE_FORGE) > 0 ? 0.2f : 0f)
                + (p.stacks(Card.LE_SOMMET) > 0 ? 0.15f : 0f);
    }

    public static int concentrationBonus(IVoileProgress p) {
        return (p.stacks(Card.OEIL_DU_VOILE) > 0 ? 4 : 0)
                + p.stacks(Card.OREILLE_FINE)
                + (p.stacks(Card.OEIL_LENT) > 0 ? 3 : 0);
    }

    // ----------------------------------------------------------- misc helpers

    /** Healing multiplier for reverse healing. */
    public static float reverseHealFactor(IVoileProgress p) {
        return 1f + (p.stacks(Card.MOELLE) > 0 ? 0.35f : 0f);
    }

    /** Health penalty from cursed cards. */
    public static double cursedHealthPenalty(IVoileProgress p) {
        // Negative values. Example: Le Marché and La Dette together give -0.55.
        return (p.stacks(Card.LE_MARCHE) > 0 ? -0.3 : 0.0)
                + (p.stacks(Card.LA_DETTE) > 0 ? -0.25 : 0.0);
    }

    /** Share of fall damage the player actually takes. */
    public static float fallDamageFactor(IVoileProgress p) {
        // Floored at 0. At the 3-stack maximum the factor is 0.4.
        return Math.max(0f, 1f - p.stacks(Card.PAS_DE_CHAT) * 0.2f);
    }

    /** Fraction of knockback the player ignores. */
    public static float knockbackResist(IVoileProgress p) {
        // Example: 3 stacks give 0.6.
        return Math.min(1f, p.stacks(Card.POIGNE_DE_FER) * 0.2f);
    }

    /** Fraction of damage returned to the attacker. */
    public static float thornsFraction(IVoileProgress p) {
        return p.stacks(Card.CONTRE_TAILLE) * 0.12f;
    }

    /** Flux refunded by Tribut. */
    public static float fluxRefund(IVoileProgress p) {
        return p.stacks(Card.TRIBUT) * 5f;
    }

    /** Health restored on a kill. */
    public static float killHeal(IVoileProgress p) {
        return p.stacks(Card.SECOND_VENT) > 0 ? 4f : 0f;
    }

    /** Energy cost factor of a dash. */
    public static float dashCostFactor(IVoileProgress p) {
        // Floored at 0.25. Example: 2 Pied marin give 0.76.
        return Math.max(0.25f, 1f - p.stacks(Card.PIED_MARIN) * 0.12f);
    }

    /** Loot multiplier. */
    public static float lootFactor(IVoileProgress p) {
        return 1f + p.stacks(Card.LA_TOUR) * 0.15f;
    }

    /** Seal discount granted by Le Vestige. */
    public static float sealDiscount(IVoileProgress p) {
        return p.stacks(Card.LE_VESTIGE) * 0.15f;
    }

    /** Damage taken multiplier. */
    public static float damageTakenFactor(IVoileProgress p) {
        // Le Miroir's drawback; the same card adds +0.4 in cursedDamage.
        return p.stacks(Card.LE_MIROIR) > 0 ? 1.2f : 1.0f;
    }
}
