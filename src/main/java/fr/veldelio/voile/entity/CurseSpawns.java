package fr.veldelio.voile.entity;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.world.VoileData;
import fr.veldelio.voile.worldevent.VoileRules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Les spawns naturels, ANNEAU PAR ANNEAU : dans une chunk libérée, une part des
 * monstres qui apparaissent naturellement est remplacée par une curse du mod.
 * La FRÉQUENCE dépend de l'anneau (config), et les grades 3 puis 2 n'entrent
 * dans le tirage qu'en s'éloignant.
 *
 * Priorité HIGH sur l'événement NATUREL ; le spawn d'origine est annulé et la
 * curse ajoutée à sa place. Rien n'est remplacé dans une chunk non libérée ou
 * protégée.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class CurseSpawns {

    private CurseSpawns() {}

    /**
     * Types are fetched through suppliers only when a draw happens, not when the lists are built.
     */
    private record Entry(Supplier<EntityType<? extends Mob>> type, int weight) {}

    /** Le commun. */
    private static final List<Entry> GRADE_4 = List.of(
            new Entry(() -> VoileEntities.REJETON.get(), 4),
            new Entry(() -> VoileEntities.NUEE.get(), 3),
            new Entry(() -> VoileEntities.RAMPANT.get(), 3),
            new Entry(() -> VoileEntities.CIERGE.get(), 2),
            new Entry(() -> VoileEntities.RONCE.get(), 2),
            new Entry(() -> VoileEntities.GLANEUR.get(), 2));

    /** Le juste au-dessus. */
    private static final List<Entry> GRADE_3 = List.of(
            new Entry(() -> VoileEntities.PLEUREUSE.get(), 3),
            new Entry(() -> VoileEntities.MACHOIRE.get(), 2),
            new Entry(() -> VoileEntities.VEILLEUR.get(), 1),
            new Entry(() -> VoileEntities.CHUCHOTEUR.get(), 2),
            new Entry(() -> VoileEntities.FOSSOYEUR.get(), 2),
            new Entry(() -> VoileEntities.OSSUAIRE.get(), 1),
            new Entry(() -> VoileEntities.MEULE.get(), 2),
            new Entry(() -> VoileEntities.CHOEUR.get(), 1),
            new Entry(() -> VoileEntities.ORFEVRE.get(), 1),
            new Entry(() -> VoileEntities.SABLIER.get(), 1),
            new Entry(() -> VoileEntities.ECHAFAUD.get(), 1));

    /** Le plus rare des spawns naturels. */
    private static final List<Entry> GRADE_2 = List.of(
            new Entry(() -> VoileEntities.SUAIRE.get(), 2),
            new Entry(() -> VoileEntities.AIGUILLE.get(), 2),
            new Entry(() -> VoileEntities.DEUIL.get(), 1),
            new Entry(() -> VoileEntities.VITRAIL.get(), 2));

    // AUCUN grade 1 ne spawn naturellement.

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Only NATURAL spawns are replaced, and the replacements are finalized as MOB_SUMMONED, so
        // they never pass this test.
        if (event.getSpawnType() != MobSpawnType.NATURAL) return;
        // les curses elles-mêmes ne sont jamais remplacées
        if (event.getEntity() instanceof Curse) return;
        if (!(event.getEntity() instanceof Monster)) return;
        ServerLevelAccessor accessor = event.getLevel();
        ServerLevel level = accessor.m_6018_();
        // VoileData needs the server, so without one nothing is replaced.
        if (level.m_7654_() == null) return;

        BlockPos pos = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());
        VoileData data = VoileData.get(level.m_7654_());
        ChunkPos chunk = new ChunkPos(pos);

        if (!data.isUnlocked(chunk)) return;

        // chunk protégée : pas de remplacement (jusqu'à expiration)
        if (isWarded(level, chunk)) return;

        int ring = data.ring(chunk);
        RandomSource random = level.m_213780_();
        // A chance of 0, as on ring 0 or below, never replaces, and a chance of 1 or more always
        // does.
        if (random.m_188500_() >= curseChance(ring)) return;

        List<Entry> pool = poolFor(ring, random);
        EntityType<? extends Mob> type = pick(pool, random);
        Mob curse = type.m_20615_(level);
        // Returning here leaves the original spawn untouched, because the cancel comes only after
        // a curse exists.
        if (curse == null) return;

        // on remplace le spawn naturel par une curse
        curse.m_7678_(event.getX(), event.getY(), event.getZ(), random.m_188501_() * 360f, 0);
        curse.m_6518_(accessor, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
        reinforce(curse);
        event.setSpawnCancelled(true);
        level.m_7967_(curse);

        // taux de spawn des règles en cours : copies en plus autour du point
        int extra = Math.round(VoileRules.spawnRate()) - 1;
        for (int i = 0; i < extra; i++) {
            Mob more = type.m_20615_(level);
            if (more == null) continue;
            // Each extra lands within 2 blocks on X and Z at the same Y.
            more.m_7678_(event.getX() + (random.m_188500_() * 4 - 2), event.getY(),
                    event.getZ() + (random.m_188500_() * 4 - 2), random.m_188501_() * 360f, 0);
            more.m_6518_(accessor, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
            reinforce(more);
            level.m_7967_(more);
        }
    }

    /** Multiplie la vie max de la curse par le facteur des règles en cours,
     * puis la remet à pleine vie. */
    private static void reinforce(Mob curse) {
        float factor = VoileRules.curseHealth();
        // An exact factor of 1 leaves the attribute alone.
        if (factor == 1.0f) return;
        AttributeInstance health = curse.m_21051_(Attributes.f_22276_);
        if (health != null) {
            // This scales the base value, so a base of 20 with a factor of 1.5 becomes 30. It runs
            // once per mob here, and a second call would compound it.
            health.m_22100_(health.m_22115_() * factor);
            // Refill after raising the maximum, so the curse starts at full health.
            curse.m_21153_(curse.m_21233_());
        }
    }

    /* ── Chunks protégées : aucun spawn n'y est remplacé par une curse tant
     * que la protection tient. ──────────────────────────────────────────── */

    private static final Map<Long, Long> WARDED = new java.util.HashMap<>();
    /**
     * 12000 ticks at 20 per second is 600 seconds, the first value wardSeconds reports.
     */
    public static final int WARD_TICKS = 12000; // dix minutes de silence

    public static void ward(ServerLevel level, ChunkPos chunk) {
        // Warding again replaces the end time; it does not add to it.
        WARDED.put(chunk.m_45588_(), level.m_46467_() + WARD_TICKS);
    }

    public static boolean isWarded(ServerLevel level, ChunkPos chunk) {
        Long until = WARDED.get(chunk.m_45588_());
        if (until == null) return false;
        // The comparison is strict, so the chunk is still warded on the end tick itself.
        if (level.m_46467_() > until) {
            WARDED.remove(chunk.m_45588_());
            return false;
        }
        return true;
    }

    /** Secondes de protection qu'il reste à une chunk (0 si aucune).
     * Clampé à 0 une fois expirée. */
    public static int wardSeconds(ServerLevel level, ChunkPos chunk) {
        Long until = WARDED.get(chunk.m_45588_());
        // Division truncates, so 39 ticks left reads as 1 second. An expired entry that is still
        // stored clamps to 0.
        return until == null ? 0 : (int) Math.max(0, (until - level.m_46467_()) / 20);
    }

    /** Vide toutes les protections. */
    public static void clearWards() {
        WARDED.clear();
    }

    /* ── Fréquence par anneau : chances lues dans la config ── */

    public static double curseChance(int ring) {
        VoileConfig config = VoileConfig.CFG;
        // Ring bands are 1–2, 3–5 and 6–9, and 10 or more uses the deep chance.
        if (ring <= 0) return 0.0;
        if (ring <= 2) return config.curseChanceSeuil.get();
        if (ring <= 5) return config.curseChanceFaubourgs.get();
        if (ring <= 9) return config.curseChanceFrange.get();
        return config.curseChanceDeep.get();
    }

    /** Part du grade 3 au tirage : 0 jusqu'à l'anneau 3, puis 0,25, 0,45,
     * et 0,6 au fond. */
    public static double grade3Share(int ring) {
        if (ring <= 3) return 0.0;
        if (ring <= 5) return 0.25;
        if (ring <= 9) return 0.45;
        return 0.6;
    }

    /** Part du grade 2 au tirage : rien avant l'anneau 8. */
    public static double grade2Share(int ring) {
        if (ring <= 7) return 0.0;
        if (ring <= 9) return 0.08;
        return 0.18;
    }

    private static List<Entry> poolFor(int ring, RandomSource random) {
        // One roll is split into bands. On ring 10, below 0.18 gives grade 2, below 0.78 gives
        // grade 3, and the remaining 22% gives grade 4.
        double roll = random.m_188500_();
        if (roll < grade2Share(ring)) return GRADE_2;
        return roll < grade2Share(ring) + grade3Share(ring) ? GRADE_3 : GRADE_4;
    }

    /** Même tirage que les spawns naturels, pour un anneau donné. */
    public static EntityType<? extends Mob> pickFor(int ring, RandomSource random) {
        return pick(poolFor(ring, random), random);
    }

    private static EntityType<? extends Mob> pick(List<Entry> pool, RandomSource random) {
        int total = 0;
        for (Entry e : pool) total += e.weight();
        // Each entry owns a run of rolls as long as its weight. GRADE_4 totals 16, and REJETON
        // takes the first 4. Pools must not be empty.
        int roll = random.m_188503_(total);
        for (Entry e : pool) {
            roll -= e.weight();
            if (roll < 0) return e.type().get();
        }
        // Only reached if the roll is not below the total.
        return pool.get(0).type().get();
    }
}
