package fr.veldelio.voile.item;

import fr.veldelio.voile.capability.IVoileProgress;

import net.minecraft.world.item.ItemStack;

/** Rang d'un outil maudit, lu depuis le ItemStack (NBT « VoileRang »). */
public final class CursedToolRank {

    private CursedToolRank() {}

    /** Le plus haut rang : VI, avec la forge noire. */
    public static final int MAX = 6;
    private static final String TAG = "VoileRang";

    /** +1 de dégâts nets / rang, en plus du scaling. */
    public static final double DAMAGE_PER_RANK = 1.0;
    /** +18 % du scaling effectif / rang. */
    public static final float SCALING_PER_RANK = 0.18f;

    public static int of(ItemStack stack) {
        // Stacks with no tag read as rank 0, and stored values are clamped to 0–6.
        if (!stack.m_41782_()) return 0;
        return Math.max(0, Math.min(MAX, stack.m_41784_().m_128451_(TAG)));
    }

    public static void set(ItemStack stack, int rank) {
        stack.m_41784_().m_128405_(TAG, Math.max(0, Math.min(MAX, rank)));
    }

    /** Coût en fragments pour atteindre le rang `currentRank + 1`. Doublé / palier. */
    public static int cost(int currentRank) {
        // Costs 150, 300, 600, 1200, 2400 for current ranks 0–4. Negative ranks cost as rank 0.
        return 150 * (1 << Math.max(0, currentRank));
    }

    /** Niveau min de grade requis pour atteindre le rang suivant. */
    public static int levelRequired(int currentRank) {
        // Requires levels 10, 20, … 50 for current ranks 0–4.
        return 10 * (currentRank + 1);
    }

    /** Vrai si l'outil peut monter de rang au coût de base. */
    public static boolean canUpgrade(ItemStack stack, IVoileProgress prog) {
        int r = of(stack);
        // Ignores the skill cap and the cost multipliers applied on use.
        return r < MAX && prog.getLevel() >= levelRequired(r) && prog.getFragments() >= cost(r);
    }

    /** Multiplicateur appliqué au scaling de l'outil en fonction de son rang. */
    public static float scalingFactor(ItemStack stack) {
        // Rank 5 gives 1.9.
        return 1.0f + of(stack) * SCALING_PER_RANK;
    }

    /** Romain lisible. */
    public static String roman(int rank) {
        return switch (rank) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            // Any rank outside 1–6, including 0, gives an empty string.
            default -> "";
        };
    }
}
