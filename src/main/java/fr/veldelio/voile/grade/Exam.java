/*
 * Runs one candidate's exam or trial on the server, as a state machine that tick() advances once
 * per game tick. It moves from a preparation countdown to alternating waves and breathing pauses,
 * until the last wave is cleared, a wave timer runs out, or the candidate dies, changes level or
 * stays outside the dome too long. open() shows the dome and its effects. succeed, fail and abort
 * each set finished, discard the remaining creatures and close the dome for the players who
 * received it. Creature count, strength and wave count grow with the grade and with tier, the
 * number of trials already cleared, and results go into the candidate's progress capability and
 * are pushed to the client by packets.
 */
package fr.veldelio.voile.grade;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.difficulty.Menace;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.entity.CurseSpawns;
import fr.veldelio.voile.fx.Fx;
import fr.veldelio.voile.network.PacketDomain;
import fr.veldelio.voile.network.PacketExamState;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.sound.VoileSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * L'examen lui-même : une arène, des vagues, une fin.
 *
 * <p>L'arène est un dôme centré sur le candidat au moment de l'ouverture. Les créatures y
 * apparaissent par vagues ; rester trop longtemps hors du dôme fait échouer l'examen.</p>
 */
public class Exam {

    /** Marqueur posé sur les créatures de l'examen. */
    public static final String TAG = "voile:examen";

    /**
     * Ticks of preparation before the first wave; timer starts at this value, which gives the
     * candidate three seconds at 20 ticks per second.
     */
    private static final int PREPARE = 60;
    /** Marge de respiration entre deux vagues. */
    private static final int BREATH = 60;
    /**
     * Tolérance hors du dôme, en ticks consécutifs : revenir dans le dôme remet le compte à zéro.
     */
    private static final int LEASH = 100;

    /**
     * Phase codes held in phase and sent unchanged to the client inside PacketExamState by sync.
     */
    public static final byte PHASE_PREPARE = 0, PHASE_WAVE = 1, PHASE_BREATH = 2;

    /**
     * Only the id is kept; the player object is passed in on every call, so tick receives whatever
     * the manager finds for this id, possibly null.
     */
    private final UUID candidate;
    /** Id du dôme de l'arène chez les clients, distinct de celui du domaine du candidat. */
    private final UUID dome = UUID.randomUUID();
    /** Joueurs qui ont reçu l'ouverture du dôme. */
    private final Set<UUID> viewers = new HashSet<>();
    private final ServerLevel level;
    /**
     * Fixed at construction one block above the candidate's position; every distance check, spawn
     * ring and effect is measured from it, so the arena never follows the candidate.
     */
    private final Vec3 centre;
    private final Grade grade;
    private final boolean trial;
    /** Nombre d'épreuves déjà réussies : 0 = première épreuve. */
    private final int tier;
    private final double radius;

    /**
     * Creatures of the current wave that are still alive; tick prunes dead or removed ones each
     * tick, and an empty list is what ends a wave.
     */
    private final List<Mob> spawned = new ArrayList<>();
    private byte phase = PHASE_PREPARE;
    /** Temps restant dans la phase : préparation, respiration, ou vague selon {@link #phase}. */
    private int timer = PREPARE;
    /**
     * Wave number, 0 during preparation and 1-based once startWave has run.
     */
    private int wave;
    /**
     * Consecutive ticks the candidate has spent outside the dome, read by leash and sync.
     */
    private int outside;
    /**
     * Guards every outcome method so only the first of succeed, fail or abort takes effect; passed
     * becomes true only in succeed.
     */
    private boolean finished;
    private boolean passed;

    /**
     * tier is clamped at 0 so a negative count cannot lower the difficulty, wave count or pack
     * size.
     */
    public Exam(ServerPlayer player, Grade grade, boolean trial, int tier) {
        this.candidate = player.m_20148_();
        this.level = player.m_284548_();
        this.centre = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        this.grade = grade;
        this.trial = trial;
        this.tier = Math.max(0, tier);
        this.radius = grade.arenaRadius();
    }

    public UUID candidate() {
        return candidate;
    }

    public Grade grade() {
        return grade;
    }

    public boolean isTrial() {
        return trial;
    }

    public boolean finished() {
        return finished;
    }

    public boolean passed() {
        return passed;
    }

    public ServerLevel level() {
        return level;
    }

    /**
     * The multiplier is grade scale × configured scale × 1.1^tier; with both scales at 1.0 and
     * tier 2 it gives 1.21.
     */
    private float difficulty() {
        // Chaque épreuve réussie rend la suivante plus dure (×1,10 par échelon).
        return grade.examScale() * (float) (double) VoileConfig.CFG.examScale.get()
                * (float) Math.pow(1.1, tier);
    }

    /** Le nombre de vagues grossit avec l'échelon, de quatre au plus. */
    private int waveCount() {
        // With grade.waves() = 3, tier 0 or 1 gives 3 waves, tier 5 gives 5, and tier 8 and above
        // gives 7.
        return grade.waves() + Math.min(4, tier / 2);
    }

    // --- débuts ----------------------------------------------------------

    public void open(ServerPlayer player) {
        // The dome packet goes out before the effects so nearby players see the arena as it opens;
        // the player argument is used only for the start message.
        broadcastDome(true);

        Vector3f colour = colour();
        Fx.shockwave(level, centre.m_82520_(0.0, -1.0, 0.0), colour, (float) (radius * 1.2));
        Fx.pillar(level, centre.m_82520_(0.0, -1.0, 0.0), colour, (float) (radius * 1.4));
        Fx.rune(level, centre.m_82520_(0.0, -1.0, 0.0), colour, (float) radius, 60);
        // Grade exams and trials play the same sound, a trial at a higher pitch.
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, VoileSounds.EXTENSION.get(),
                SoundSource.PLAYERS, 2.4F, trial ? 1.15F : 0.85F);
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_12355_.m_203334_(),
                SoundSource.PLAYERS, 2.0F, 0.7F);

        player.m_5661_(Component.m_237110_(trial ? "voile.exam.trial_start"
                : "voile.exam.start", new Object[]{Component.m_237115_(grade.nameKey())})
                .m_130940_(ChatFormatting.GOLD), false);
    }

    // --- tic -------------------------------------------------------------

    /** @return {@code false} quand l'examen est terminé et doit être retiré. */
    public boolean tick(ServerPlayer player) {
        // A finished exam returns at once; a missing, dead or spectating candidate fails, as does
        // one on another level, before any creature is pruned or moved.
        if (finished) {
            return false;
        }
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            fail(player, "voile.exam.fail_death");
            return false;
        }
        if (player.m_284548_() != level) {
            fail(player, "voile.exam.fail_out");
            return false;
        }

        // Pruning comes before the phase switch so a wave whose last creature died this tick ends
        // on this same tick.
        spawned.removeIf(m -> m == null || m.m_213877_() || !m.m_6084_());

        // leash may call fail, which sets finished; the check after decor keeps the switch and
        // sync from running on an ended exam.
        leash(player);
        herd();
        decor();
        if (finished) {
            return false;
        }

        // In preparation and breathing the timer counts down to the next wave; during a wave it
        // counts down only while creatures remain, and reaching zero with survivors fails the
        // exam.
        switch (phase) {
            case PHASE_PREPARE -> {
                if (--timer <= 0) {
                    startWave(player);
                }
            }
            case PHASE_BREATH -> {
                if (--timer <= 0) {
                    startWave(player);
                }
            }
            default -> {
                if (spawned.isEmpty()) {
                    endWave(player);
                } else if (--timer <= 0) {
                    // Trop lent : la vague n'a pas été vidée à temps.
                    fail(player, "voile.exam.fail_time");
                    return false;
                }
            }
        }

        if (!finished) sync(player); // a finished exam already sent off(); a last sync would bring the band back
        return !finished;
    }

    // --- vagues ----------------------------------------------------------

    private void startWave(ServerPlayer player) {
        wave++;
        phase = PHASE_WAVE;
        // From here the timer counts the grade's patience for clearing this wave.
        timer = grade.wavePatience();

        // Each wave adds one creature, and every two cleared trials add one more: perWave 3, wave
        // 2, tier 3 gives 3 + 1 + 1 = 5 ordinary creatures.
        int pack = grade.perWave() + (wave - 1) + tier / 2;
        // The last wave gets one extra elite, and every three cleared trials add another:
        // elitesPerWave 1, last wave, tier 3 gives 1 + 1 + 1 = 3, plus the examiner below.
        int elites = grade.elitesPerWave() + (wave >= waveCount() ? 1 : 0) + tier / 3;

        for (int i = 0; i < pack; i++) {
            spawn(false);
        }
        for (int i = 0; i < elites; i++) {
            spawn(true);
        }

        // La dernière vague amène l'examinateur.
        if (wave >= waveCount()) {
            Mob examiner = spawn(true);
            if (examiner != null) {
                // The examiner already went through spawn and scale, so tripling f_22276_ stacks
                // on the difficulty factor; health is then set back to the new maximum.
                multiply(examiner, Attributes.f_22276_, 3.0F);
                examiner.m_21153_(examiner.m_21233_());
                examiner.m_6593_(Component.m_237115_("voile.exam.examiner").m_6881_()
                        .m_130940_(ChatFormatting.GOLD));
                examiner.m_20340_(true);
                // When the examiner is a Curse it is forced to the TENACE trait.
                if (examiner instanceof Curse curse) {
                    Menace.forceElite(curse, Menace.EliteTrait.TENACE);
                }
            }
        }

        // Reached when every spawn call returned null; the exam ends as not passed but, unlike
        // fail, records no failure or cooldown, and tick returns false once the switch is done.
        if (spawned.isEmpty()) {
            // Rien n'a pu apparaître : on ne peut pas juger le candidat.
            finished = true;
            passed = false;
            broadcastDome(false);
            VoileNetwork.toPlayer(player, PacketExamState.off());
            player.m_5661_(Component.m_237115_("voile.exam.fail_empty")
                    .m_130940_(ChatFormatting.DARK_RED), false);
            return;
        }

        Fx.shockwave(level, centre.m_82520_(0.0, -1.0, 0.0), colour(), (float) (radius * 0.9));
        // The pitch drops 0.06 per wave: 1.34 on wave 1, 1.10 on wave 5.
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_12563_,
                SoundSource.PLAYERS, 1.1F, 1.4F - 0.06F * wave);
        player.m_5661_(Component.m_237110_("voile.exam.wave",
                new Object[]{wave, waveCount()}).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    private void endWave(ServerPlayer player) {
        // Clearing the last wave passes the exam; otherwise a 60-tick pause comes before the next
        // startWave.
        if (wave >= waveCount()) {
            succeed(player);
            return;
        }
        phase = PHASE_BREATH;
        timer = BREATH;
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_144243_,
                SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /** @param elite vrai si la créature doit porter un trait. */
    private Mob spawn(boolean elite) {
        // Types come from the grade's ring; a null type or a failed creation returns null without
        // touching spawned, which is how startWave can end up with nothing.
        EntityType<? extends Mob> type = CurseSpawns.pickFor(grade.examRing(), level.f_46441_);
        if (type == null) {
            return null;
        }
        Mob mob = type.m_20615_(level);
        if (mob == null) {
            return null;
        }

        // The position is a random angle on a ring between 0.6 and 0.9 of the radius: with radius
        // 20 the creature lands 12 to 18 blocks from the centre.
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
        double reach = radius * (0.6 + level.f_46441_.m_188500_() * 0.3);
        double x = centre.f_82479_ + Math.cos(angle) * reach;
        double z = centre.f_82481_ + Math.sin(angle) * reach;
        // Ground height comes from the heightmap at that column; if it lies more than 8 blocks
        // above or below the centre, the centre height is used instead.
        double y = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.m_274561_(x, centre.f_82480_, z)).m_123342_();
        if (Math.abs(y - centre.f_82480_) > 8) {
            y = centre.f_82480_;
        }

        mob.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360F, 0.0F);
        mob.m_6518_(level, level.m_6436_(mob.m_20183_()),
                MobSpawnType.EVENT, null, null);
        // This tag is what ExamManager.isExamMob reads to recognise exam creatures.
        mob.getPersistentData().m_128379_(TAG, true);
        mob.m_21530_();
        level.m_7967_(mob);

        scale(mob);
        // The random elite trait is forced only on a Curse that has no trait yet.
        if (elite && mob instanceof Curse curse && Menace.traitOf(curse) == null) {
            Menace.forceElite(curse, Menace.EliteTrait.roll(level.f_46441_));
        }

        level.m_8767_(new DustParticleOptions(colour(), 2.2F),
                x, y + 1, z, 24, 0.4, 0.7, 0.4, 0.02);

        spawned.add(mob);
        return mob;
    }

    /** Durcit une créature selon la difficulté de l'épreuve. */
    private void scale(Mob mob) {
        // With k = 1.21, f_22276_ is multiplied by 1.21 and f_22281_ by 1.21 × 0.75 + 0.25 =
        // 1.1575; health is refilled to the new maximum and Menace receives the excess 0.21.
        float k = difficulty();
        multiply(mob, Attributes.f_22276_, k);
        multiply(mob, Attributes.f_22281_, k * 0.75F + 0.25F);
        mob.m_21153_(mob.m_21233_());
        Menace.addScale(mob, k - 1.0F);
    }

    // --- laisse du dôme --------------------------------------------------

    private void leash(ServerPlayer player) {
        // Distance is measured in three dimensions from the centre, so a candidate far above or
        // below it counts as outside even within the horizontal circle.
        double dist = player.m_20182_().m_82554_(centre);
        if (dist <= radius) {
            if (outside > 0) {
                outside = 0; // revenir dans le dôme remet le compte à zéro.
            }
            return;
        }
        // At 100 consecutive ticks outside the exam fails; warnings come every 20 ticks and show
        // (100 − outside) / 20 + 1 seconds: 5 at 20 ticks, 4 at 40, 2 at 80.
        if (++outside >= LEASH) {
            fail(player, "voile.exam.fail_out");
            return;
        }
        if (outside % 20 == 0) {
            player.m_5661_(Component.m_237110_("voile.exam.outside",
                    new Object[]{(LEASH - outside) / 20 + 1}).m_130940_(ChatFormatting.RED), true);
            player.m_6330_(SoundEvents.f_12169_.m_203334_(),
                    SoundSource.PLAYERS, 0.7F, 0.6F);
        }
    }

    /**
     * Les créatures sorties du dôme y sont repoussées ; trop loin, elles sont ramenées au centre.
     */
    private void herd() {
        for (Mob mob : spawned) {
            if (mob == null || !mob.m_6084_()) {
                continue;
            }
            double d = mob.m_20182_().m_82554_(centre);
            if (d <= radius) {
                continue;
            }
            // The horizontal velocity is replaced by a push of length 0.5 toward the centre,
            // keeping the creature's own vertical speed.
            Vec3 home = centre.m_82546_(mob.m_20182_()).m_82541_().m_82490_(0.5);
            mob.m_20334_(home.f_82479_, mob.m_20184_().f_82480_, home.f_82481_);
            mob.f_19864_ = true;
            // Trop loin pour revenir en marchant : téléportée au centre.
            if (d > radius + 12) {
                mob.m_6021_(centre.f_82479_, centre.f_82480_, centre.f_82481_);
            }
        }
    }

    // --- décor -----------------------------------------------------------

    private void decor() {
        // Ambient dust runs only every fourth game tick, and the extra wave particles only on
        // ticks that are also multiples of 20.
        if (level.m_46467_() % 4 != 0) {
            return;
        }
        // Poussière colorée au sol de l'arène.
        level.m_8767_(new DustParticleOptions(colour(), 1.8F),
                centre.f_82479_, centre.f_82480_ - 0.8, centre.f_82481_, 6, radius * 0.45, 0.4, radius * 0.45, 0);
        if (phase == PHASE_WAVE && level.m_46467_() % 20 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, centre.f_82479_, centre.f_82480_, centre.f_82481_,
                    4, radius * 0.4, radius * 0.3, radius * 0.4, 0.01);
        }
    }

    // --- issues ----------------------------------------------------------

    private void succeed(ServerPlayer player) {
        // finished, cleanup and closing come first, so no creature or dome is left behind even
        // when the progress capability is absent and the method returns early.
        finished = true;
        passed = true;
        cleanup();
        broadcastDome(false);

        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        if (progress == null) {
            return;
        }

        int xp;
        if (trial) {
            // Une épreuve ne change pas le grade.
            progress.addTrialCleared();
            // Trial rewards grow with tier: xpAwarded 500 at tier 2 gives round(500 × 0.4 ×
            // 1.3456) = 269 xp, and fragmentsAwarded 20 gives round(20 × 0.35 × 1.24) = 9
            // fragments.
            xp = Math.round(grade.xpAwarded() * 0.4F * (float) Math.pow(1.16, tier));
            progress.addFragments(Math.round(grade.fragmentsAwarded() * 0.35F * (1 + 0.12F * tier)));
        } else {
            progress.setGrade(grade);
            xp = grade.xpAwarded();
            progress.addFragments(grade.fragmentsAwarded());
            progress.addSkillPoints(grade.skillPointsAwarded());
        }
        // Any pending retry cooldown is cleared on success, for a trial as for a grade exam.
        progress.setExamCooldown(0L);

        Leveling.grant(player, xp);
        Leveling.refresh(player);
        VoileNetwork.toPlayer(player, new PacketSyncProgress(progress));
        VoileNetwork.toPlayer(player, PacketExamState.off());

        Vector3f colour = colour();
        Fx.shockwave(level, centre.m_82520_(0.0, -1.0, 0.0), colour, (float) (radius * 1.6));
        Fx.pillar(level, centre.m_82520_(0.0, -1.0, 0.0), colour, (float) (radius * 2.0));
        Fx.burst(level, centre, colour, (float) (radius * 0.5));
        level.m_8767_(ParticleTypes.f_123767_, centre.f_82479_, centre.f_82480_, centre.f_82481_,
                160, 2.0, 2.0, 2.0, 0.5);
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_11736_,
                SoundSource.PLAYERS, 2.2F, 0.8F);
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_11860_,
                SoundSource.PLAYERS, 1.2F, 1.6F);

        if (trial) {
            player.m_5661_(Component.m_237110_("voile.exam.trial_pass",
                    new Object[]{tier + 1, xp}).m_130940_(ChatFormatting.GOLD), false);
        } else {
            // L'annonce donne le titre du grade obtenu.
            player.m_5661_(Component.m_237110_("voile.exam.pass",
                    new Object[]{Component.m_237115_(grade.titleKey())}).m_130940_(ChatFormatting.GOLD), false);
        }
    }

    private void fail(ServerPlayer player, String reasonKey) {
        // Repeated calls do nothing after the first; with a null player only the creatures and the
        // dome are dealt with.
        if (finished) {
            return;
        }
        finished = true;
        passed = false;
        cleanup();
        broadcastDome(false);

        if (player == null) {
            return;
        }

        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        // Only a grade exam is penalised, with a counted failure and a cooldown ending at the
        // current game time plus the configured ticks; a failed trial costs nothing.
        if (progress != null && !trial) {
            progress.addExamFailure();
            progress.setExamCooldown(level.m_46467_()
                    + (int) VoileConfig.CFG.examRetryTicks.get());
            VoileNetwork.toPlayer(player, new PacketSyncProgress(progress));
        }
        VoileNetwork.toPlayer(player, PacketExamState.off());

        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_11738_,
                SoundSource.PLAYERS, 1.6F, 0.5F);
        player.m_5661_(Component.m_237115_(reasonKey)
                .m_130940_(ChatFormatting.DARK_RED), false);
    }

    /** Annulation propre : déconnexion, arrêt du serveur, erreur. Aucune pénalité. */
    public void abort(ServerPlayer player) {
        // Same teardown as fail, with no message, sound or progress change.
        if (finished) {
            return;
        }
        finished = true;
        passed = false;
        cleanup();
        broadcastDome(false);
        if (player != null) {
            VoileNetwork.toPlayer(player, PacketExamState.off());
        }
    }

    private void cleanup() {
        // Each entry is removed before its creature is discarded, so the list ends empty even for
        // entries skipped as null or already removed.
        Iterator<Mob> it = spawned.iterator();
        while (it.hasNext()) {
            Mob mob = it.next();
            it.remove();
            if (mob == null || mob.m_213877_()) {
                continue;
            }
            // Une épreuve ne laisse pas de corps.
            level.m_8767_(new DustParticleOptions(colour(), 1.4F),
                    mob.m_20185_(), mob.m_20186_() + 0.8, mob.m_20189_(), 10, 0.3, 0.5, 0.3, 0.01);
            mob.m_146870_();
        }
    }

    // --- réseau ----------------------------------------------------------

    private void sync(ServerPlayer player) {
        // The state is sent every fifth game tick. Timers are rounded down to whole seconds. The
        // leash is 0 inside the dome, else the seconds left, counted as the chat warning counts them.
        if (level.m_46467_() % 5 != 0) {
            return;
        }
        // With 59 ticks left the timer is sent as 2, and 30 ticks outside sends a leash of 70 / 20
        // + 1 = 4.
        VoileNetwork.toPlayer(player, new PacketExamState(true, (byte) grade.ordinal(), trial,
                phase, wave, waveCount(), spawned.size(), timer / 20, outside > 0 ? (LEASH - outside) / 20 + 1 : 0));
    }

    /**
     * Pose le dôme chez tous les joueurs proches (l'arène se voit de loin), ou le retire chez
     * ceux qui l'ont reçu.
     */
    private void broadcastDome(boolean open) {
        // Closing goes only to the players recorded when the dome opened, wherever they are now;
        // those no longer on the server are skipped.
        if (!open) {
            for (UUID id : viewers) {
                ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
                if (p != null) {
                    VoileNetwork.toPlayer(p, PacketDomain.close(dome));
                }
            }
            viewers.clear();
            return;
        }
        // Opening reaches players of this level within radius + 128 blocks, compared on squared
        // distances; players who arrive later do not receive the dome.
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20182_().m_82557_(centre) > (radius + 128) * (radius + 128)) {
                continue;
            }
            viewers.add(p.m_20148_());
            VoileNetwork.toPlayer(p, new PacketDomain((byte) 0, dome,
                    centre.f_82479_, centre.f_82480_, centre.f_82481_, (float) radius, Fx.pack(colour()),
                    Integer.MAX_VALUE, (byte) Technique.ANCRAGE.ordinal()));
        }
    }

    private Vector3f colour() {
        // Alpha is ignored: 0xFF3366CC gives (0.2, 0.4, 0.8).
        int argb = grade.colour();
        return new Vector3f(((argb >> 16) & 0xFF) / 255.0F,
                ((argb >> 8) & 0xFF) / 255.0F,
                (argb & 0xFF) / 255.0F);
    }

    private static void multiply(Mob mob, Attribute base, float factor) {
        // The base value is multiplied; a creature without that attribute is left unchanged.
        AttributeInstance inst = mob.m_21051_(base);
        if (inst != null) {
            inst.m_22100_(inst.m_22115_() * factor);
        }
    }
}
