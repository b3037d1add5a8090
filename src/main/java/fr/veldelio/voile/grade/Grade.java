package fr.veldelio.voile.grade;

import fr.veldelio.voile.capability.IVoileProgress;

import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Grade d'un joueur, de [AUCUN] jusqu'au grade Special ([SPECIAL]). Chaque palier exige un
 * niveau, un anneau atteint, des failles, des Black Flash, des eliminations par grade et un
 * boss, puis se passe par un examen en vagues.
 */
public enum Grade {
    /* id — etiquette — couleur — niveau min — bonus stat max — bonus energie — bonus degats — bonus xp — points + fragments a la promotion */
    AUCUN("aucun", "—", 0xFF6E6779, 0, 0, 0.00f, 0.00f, 0.00f, 0, 0),
    /**
     * Declaration order is the promotion order: next() and byOrdinal() rely on ordinals, so
     * inserting or reordering constants shifts every stored ordinal.
     */
    QUATRE("quatre", "4", 0xFF8C9AA8, 8, 4, 0.04f, 0.03f, 0.05f, 3, 400),
    TROIS("trois", "3", 0xFF4E9A6B, 18, 9, 0.09f, 0.07f, 0.10f, 5, 1200),
    DEUX("deux", "2", 0xFF3C7CC4, 30, 15, 0.16f, 0.12f, 0.18f, 8, 3000),
    UN("un", "1", 0xFFB44BD8, 45, 24, 0.25f, 0.20f, 0.28f, 12, 8000),
    SPECIAL("special", "S", 0xFFD4A93C, 60, 32, 0.40f, 0.32f, 0.45f, 18, 20000);

    private final String id;
    private final String label;
    private final int colour;
    private final int minLevel;
    private final int statCapBonus;
    private final float energyBonus;
    private final float damageBonus;
    private final float xpBonus;
    private final int skillPoints;
    private final int fragments;

    Grade(String id, String label, int colour, int minLevel, int statCapBonus,
          float energyBonus, float damageBonus, float xpBonus, int skillPoints, int fragments) {
        this.id = id;
        this.label = label;
        this.colour = colour;
        this.minLevel = minLevel;
        this.statCapBonus = statCapBonus;
        this.energyBonus = energyBonus;
        this.damageBonus = damageBonus;
        this.xpBonus = xpBonus;
        this.skillPoints = skillPoints;
        this.fragments = fragments;
    }

    public String id() { return id; }
    public String label() { return label; }
    public int colour() { return colour; }
    public int minLevel() { return minLevel; }

    /** Bonus de plafond de stat. */
    public int statCapBonus() { return statCapBonus; }
    /** Multiplicateurs sur l'energie, les degats et les gains d'experience. */
    public float energyFactor() { return 1.0F + energyBonus; }
    public float damageFactor() { return 1.0F + damageBonus; }
    public float xpFactor()    { return 1.0F + xpBonus; }

    /** Points de competence accordes a la promotion a ce grade-la. */
    public int skillPointsAwarded() { return skillPoints; }
    /** Fragments accordes a la promotion a ce grade-la. */
    public int fragmentsAwarded() { return fragments; }

    /** Cle de nom du grade. */
    public String nameKey() {
        return "voile.grade." + id;
    }

    /** Cle d'intitule (titre). */
    public String titleKey() {
        return "voile.grade." + id + ".title";
    }

    public boolean isTop() { return this == SPECIAL; }

    public Grade next() {
        Grade[] all = values();
        // Returns null past SPECIAL, so callers must check isTop() or null before using the
        // result.
        return ordinal() + 1 < all.length ? all[ordinal() + 1] : null;
    }

    public static Grade byId(String id) {
        // The match ignores case. An unknown id falls back to AUCUN, and so does null, because
        // equalsIgnoreCase(null) is false.
        for (Grade g : values()) if (g.id.equalsIgnoreCase(id)) return g;
        return AUCUN;
    }

    public static Grade byOrdinal(int ordinal) {
        Grade[] all = values();
        // An out-of-range ordinal falls back to AUCUN instead of throwing.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : AUCUN;
    }

    /** Exigence manquante pour ce grade, ou {@code null} si tout est acquis. */
    public Component missing(IVoileProgress progress, Set<String> bosses) {
        // Requirements are checked in a fixed order and only the first unmet one is reported:
        // level, ring, failles, Black Flash, kills, then boss.
        if (progress.getLevel() < minLevel) {
            return Component.m_237110_("voile.grade.need.level", new Object[]{minLevel, progress.getLevel()});
        }
        int depth = needRing();
        // A required value of 0 means the requirement does not apply, so it is skipped.
        if (depth > 0 && progress.getDeepestRing() < depth) {
            return Component.m_237110_("voile.grade.need.ring", new Object[]{depth, progress.getDeepestRing()});
        }
        int dungeons = needDungeons();
        if (dungeons > 0 && progress.getDungeonsCleared() < dungeons) {
            return Component.m_237110_("voile.grade.need.failles", new Object[]{dungeons, progress.getDungeonsCleared()});
        }
        int flashes = needBlackFlashes();
        if (flashes > 0 && progress.getBlackFlashes() < flashes) {
            return Component.m_237110_("voile.grade.need.coups", new Object[]{flashes, progress.getBlackFlashes()});
        }
        int[] required = needKills();
        // Walks from grade 4 down to grade 1, so kills of the lowest enemy grade are asked for
        // first. Index 0 is never read. This relies on every needKills() array having length 5.
        for (int grade = 4; grade >= 1; grade--) {
            if (required[grade] > 0 && progress.getGradeKills(grade) < required[grade]) {
                return Component.m_237110_("voile.grade.need.kills", new Object[]{required[grade],
                        grade, progress.getGradeKills(grade)});
            }
        }
        String bossId = needBoss();
        // The boss id must appear exactly in the given set.
        if (bossId != null && !bosses.contains(bossId)) {
            return Component.m_237110_("voile.grade.need.boss",
                    new Object[]{Component.m_237115_("voile.boss." + bossId)});
        }
        // Reached only when everything is met. AUCUN always ends here unless the player's level is
        // below 0.
        return null;
    }

    /* ---------- Exigences ---------- */

    /** Anneau le plus profond a avoir atteint. */
    public int needRing() {
        return switch (this) {
            case AUCUN -> 0;
            case QUATRE -> 2;
            case TROIS -> 5;
            case DEUX -> 10;
            case UN -> 17;
            case SPECIAL -> 26;
        };
    }

    /** Failles cumulees requises. */
    public int needDungeons() {
        return switch (this) {
            case AUCUN, QUATRE -> 0;
            case TROIS -> 1;
            case DEUX -> 3;
            case UN -> 6;
            case SPECIAL -> 10;
        };
    }

    /** Black Flash declenches requis. */
    public int needBlackFlashes() {
        return switch (this) {
            case AUCUN, QUATRE -> 0;
            case TROIS -> 1;
            case DEUX -> 5;
            case UN -> 15;
            case SPECIAL -> 40;
        };
    }

    /** Eliminations requises par grade, indexees de 1 a 4. */
    public int[] needKills() {
        // Index is the enemy grade number and index 0 is unused. For example, DEUX requires 10
        // grade-2, 60 grade-3 and 150 grade-4 kills. A new array is built on every call.
        return switch (this) {
            case AUCUN -> new int[5];
            case QUATRE -> new int[]{0, 0, 0, 0, 25};
            case TROIS -> new int[]{0, 0, 0, 15, 80};
            case DEUX -> new int[]{0, 0, 10, 60, 150};
            case UN -> new int[]{0, 3, 40, 150, 300};
            case SPECIAL -> new int[]{0, 15, 100, 250, 500};
        };
    }

    /** Boss a terrasser (id), ou {@code null} si aucun n'est requis. */
    public String needBoss() {
        // AUCUN and QUATRE require no boss.
        return switch (this) {
            case TROIS -> "gardien_du_seuil";
            case DEUX -> "pleureuse_mere";
            case UN -> "aveugle";
            case SPECIAL -> "roi_des_cendres";
            default -> null;
        };
    }

    /* ---------- Examen ---------- */

    /** Anneau de l'examen. */
    public int examRing() {
        return switch (this) {
            case AUCUN -> 1;
            case QUATRE -> 3;
            case TROIS -> 6;
            case DEUX -> 11;
            case UN -> 19;
            case SPECIAL -> 30;
        };
    }

    /** Nombre de vagues de l'examen. */
    public int waves() {
        // Total exam enemies are waves × perWave. For example, SPECIAL gives 8 × 8 = 64.
        return switch (this) {
            case AUCUN -> 1;
            case QUATRE -> 3;
            case TROIS -> 4;
            case DEUX -> 5;
            case UN -> 6;
            case SPECIAL -> 8;
        };
    }

    /** Ennemis par vague. */
    public int perWave() {
        return switch (this) {
            case AUCUN -> 2;
            case QUATRE -> 4;
            case TROIS -> 5;
            case DEUX -> 6;
            case UN -> 7;
            case SPECIAL -> 8;
        };
    }

    /** Elites par vague, a partir du grade deux. */
    public int elitesPerWave() {
        return switch (this) {
            case DEUX, UN -> 1;
            case SPECIAL -> 2;
            default -> 0;
        };
    }

    /** Multiplicateur de puissance des ennemis de l'examen. */
    public float examScale() {
        return switch (this) {
            case AUCUN -> 1.0F;
            case QUATRE -> 1.00F;
            case TROIS -> 1.15F;
            case DEUX -> 1.35F;
            case UN -> 1.70F;
            case SPECIAL -> 2.20F;
        };
    }

    /** Facteur de regeneration naturelle pendant l'examen. Aggrave avec le rang. */
    public float regenFactor() {
        // Values below 1 reduce regeneration. Only UN and SPECIAL are affected.
        return switch (this) {
            case UN -> 0.7F;
            case SPECIAL -> 0.5F;
            default -> 1.0F;
        };
    }

    /** Facteur sur les soins recus pendant l'examen. */
    public float healFactor() {
        return switch (this) {
            case UN -> 0.8F;
            case SPECIAL -> 0.65F;
            default -> 1.0F;
        };
    }

    /** Rayon de la lice, en blocs — plus large a mesure qu'on monte de grade. */
    public double arenaRadius() {
        return switch (this) {
            case AUCUN -> 16.0;
            case QUATRE -> 18.0;
            case TROIS -> 20.0;
            case DEUX -> 22.0;
            case UN -> 24.0;
            case SPECIAL -> 26.0;
        };
    }

    /** Patience par vague, en ticks. */
    public int wavePatience() {
        // At 20 ticks per second, 1200 ticks is 60 s and 3000 ticks is 150 s.
        return switch (this) {
            case AUCUN -> 1200;
            case QUATRE -> 1800;
            case TROIS -> 2000;
            case DEUX -> 2400;
            case UN -> 2600;
            case SPECIAL -> 3000;
        };
    }

    /** Experience accordee a la reussite d'un examen de ce grade. */
    public int xpAwarded() {
        return switch (this) {
            case AUCUN -> 0;
            case QUATRE -> 1500;
            case TROIS -> 6000;
            case DEUX -> 22000;
            case UN -> 70000;
            case SPECIAL -> 200000;
        };
    }
}
