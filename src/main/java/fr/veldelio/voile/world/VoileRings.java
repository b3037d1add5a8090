package fr.veldelio.voile.world;

import fr.veldelio.voile.capability.IVoileProgress;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** The rings of the Veil, from the origin outward: their cost, name and requirements. */
public final class VoileRings {

    /**
     * A zone of rings and what it takes to open it.
     *
     * @param minLevel     the player level required
     * @param grade4Kills  grade 4 kills required
     * @param grade2Kills  grade 2 kills required
     * @param dungeons     dungeons cleared required
     * @param boss         a boss that must be defeated first, or {@code null}
     * @param inherited    whether an inherited technique is required
     * @param oath         whether at least one oath is required
     */
    public record Tier(String key, int minRing, int maxRing, int fragments,
                       int minLevel, int grade4Kills, int grade2Kills, int dungeons, String boss,
                       boolean inherited, boolean oath) {
        /**
         * Short form for the inner zones. It sets no grade 2 kills and no technique or oath
         * requirement. Note that dungeons follows grade4Kills directly here.
         */
        Tier(String key, int minRing, int maxRing, int fragments,
             int minLevel, int grade4Kills, int dungeons, String boss) {
            this(key, minRing, maxRing, fragments, minLevel, grade4Kills, 0, dungeons, boss, false, false);
        }

        public boolean contains(int ring) {
            // Both bounds are inclusive. Ring 2 belongs to seuil, ring 3 to faubourgs.
            return ring >= minRing && ring <= maxRing;
        }
    }

    // Zones from the origin outward; the last one covers every ring beyond.
    private static final List<Tier> TIERS = List.of(
            new Tier("foyer",         0,  0,   0, 0,  0,  0, null),
            new Tier("seuil",         1,  2,  32, 0,  0,  0, null),
            new Tier("faubourgs",     3,  5,  80, 5, 10,  0, null),
            new Tier("frange",        6,  9, 200, 12, 0,  0, "gardien_du_seuil"),
            new Tier("terres_grises", 10, 14, 500, 18, 0, 1, "pleureuse_mere"),
            new Tier("purgatoire",    15, 20, 1200, 26, 0, 2, "collectionneur"),
            new Tier("abime",         21, 29, 3000, 34, 0, 25, 4, "aveugle", true, false),
            new Tier("vide",          30, Integer.MAX_VALUE, 5000, 45, 0, 60, 6, "roi_des_cendres", false, true));

    /** Requirements and base cost for breaking a Seal. */
    private static final Tier VESTIGE = new Tier("vestige", 40, Integer.MAX_VALUE, 2500,
            50, 0, 120, 8, null, true, false);

    private VoileRings() { }

    /** What it costs to break a Seal of that tier. */
    public static int sealCost(int tier) {
        // The tier is clamped to 1..4. Tier 3 costs 2500 * 3 = 7500; tier 0 costs 2500, and tier 9
        // costs 10000.
        return VESTIGE.fragments() * Math.max(1, Math.min(4, tier));
    }

    /** The Seal requirements tier. */
    public static Tier vestige() { return VESTIGE; }

    /** What the player still needs before breaking a Seal, or {@code null}. */
    public static Component sealRequirement(IVoileProgress p) {
        // VESTIGE names no boss, so an empty boss set never blocks a Seal.
        return missing(VESTIGE, p, Set.of());
    }

    public static Tier tierFor(int ring) {
        // Returns the first zone that contains the ring, so zones must stay ascending and
        // gap-free. Ring 7 gives frange, costing 200.
        for (Tier t : TIERS) if (t.contains(ring)) return t;
        // Reached only if no zone matches. Rings are never negative and the last zone runs to
        // Integer.MAX_VALUE.
        return TIERS.get(TIERS.size() - 1);
    }

    /** Voile Fragments it costs to unlock a chunk of that ring. */
    public static int cost(int ring) {
        return tierFor(ring).fragments();
    }

    /** Translation key of the zone a ring belongs to. */
    public static String nameKey(int ring) {
        return "voile.zone." + tierFor(ring).key();
    }

    /** Fragments one cleared dungeon of this ring gives out. */
    public static int fragmentDrop(int ring) {
        // Uses integer division: rings 0 to 2 give 1, ring 7 gives 3, and ring 30 gives 11.
        return 1 + ring / 3;
    }

    /**
     * What is still missing before this ring opens to the player.
     * {@code null} once he may enter.
     */
    public static Component missingRequirement(int ring, IVoileProgress p, Set<String> bosses) {
        return missing(tierFor(ring), p, bosses);
    }

    private static Component missing(Tier t, IVoileProgress p, Set<String> bosses) {
        // Checks run in a fixed order and only the first unmet one is reported. A player sees one
        // requirement at a time.
        if (p.getLevel() < t.minLevel()) {
            return Component.m_237110_("voile.prompt.need_level", t.minLevel(), p.getLevel());
        }
        if (p.getGradeKills(4) < t.grade4Kills()) {
            return Component.m_237110_("voile.prompt.need_kills", t.grade4Kills(), p.getGradeKills(4));
        }
        if (t.boss() != null && !bosses.contains(t.boss())) {
            return Component.m_237110_("voile.prompt.need_boss",
                    Component.m_237115_("voile.boss." + t.boss()));
        }
        if (p.getGradeKills(2) < t.grade2Kills()) {
            return Component.m_237110_("voile.prompt.need_kills2", t.grade2Kills(), p.getGradeKills(2));
        }
        if (p.getDungeonsCleared() < t.dungeons()) {
            return Component.m_237110_("voile.prompt.need_dungeons", t.dungeons(), p.getDungeonsCleared());
        }
        if (t.inherited() && !p.getTechnique().inherited()) {
            return Component.m_237115_("voile.prompt.need_inherited");
        }
        if (t.oath() && p.getOaths().isEmpty()) {
            return Component.m_237115_("voile.prompt.need_oath");
        }
        // Null means every requirement is met.
        return null;
    }
}
