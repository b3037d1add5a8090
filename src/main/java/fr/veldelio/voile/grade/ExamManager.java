/*
 * Keeps the running exams keyed by candidate id and drives them from Forge events. canSit checks
 * admission, start builds and opens an Exam, and at the end of each server tick every entry is
 * ticked and dropped once it returns false or throws. Logout and server stop abort exams without
 * penalty. While an exam runs, the candidate's healing and energy regeneration are scaled by the
 * sat grade's factors. The map is static and shared by every handler, so all entry points see the
 * same exams.
 */
package fr.veldelio.voile.grade;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.VoileMod;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.world.VoileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Les épreuves en cours, et les règles qu'elles imposent au candidat pendant qu'elles durent.
 */
@Mod.EventBusSubscriber(modid = "voile")
public final class ExamManager {

    /**
     * One exam per player id; canSit refuses a second while an entry exists.
     */
    private static final Map<UUID, Exam> RUNNING = new HashMap<>();

    private ExamManager() {
    }

    /** Issue d'une demande d'examen : accord, ou raison du refus pour le message de chat. */
    public record Verdict(boolean ok, Component reason) {

        static Verdict no(Component why) {
            return new Verdict(false, why);
        }

        /**
         * Shared acceptance carrying an empty reason component.
         */
        static final Verdict YES = new Verdict(true, Component.m_237119_());
    }

    // --- admission -------------------------------------------------------

    /** Examen du grade suivant ({@code trial = false}) ou épreuve sur le grade actuel ({@code true}). */
    public static Verdict canSit(ServerPlayer player, boolean trial) {
        // Checks run in order: running exam, progress capability, then trial rules or grade-exam
        // rules; the first failing check gives the refusal.
        if (RUNNING.containsKey(player.m_20148_())) {
            return Verdict.no(Component.m_237115_("voile.exam.already"));
        }
        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        if (progress == null) {
            return Verdict.no(Component.m_237115_("voile.exam.no_progress"));
        }

        if (trial) {
            if (!(boolean) VoileConfig.CFG.trialsEnabled.get()) {
                return Verdict.no(Component.m_237115_("voile.exam.trial_disabled"));
            }
            // A trial replays the current grade, so a player at AUCUN is refused; trials skip the
            // cooldown and requirement checks entirely.
            if (progress.getGrade() == Grade.AUCUN) {
                return Verdict.no(Component.m_237115_("voile.exam.trial_needs_grade"));
            }
            return Verdict.YES;
        }

        // A null next grade means no grade lies above the current one.
        Grade target = progress.getGrade().next();
        if (target == null) {
            return Verdict.no(Component.m_237115_("voile.exam.topped"));
        }

        long now = player.m_9236_().m_46467_();
        // The cooldown is an absolute game time set when a grade exam fails; with 1300 ticks left
        // the message shows 1300 / 1200 + 1 = 2 minutes.
        if (progress.getExamCooldown() > now) {
            // Délai restant après un échec, arrondi à la minute supérieure.
            return Verdict.no(Component.m_237110_("voile.exam.cooldown",
                    new Object[]{(progress.getExamCooldown() - now) / 1200 + 1}));
        }

        Set<String> bosses = VoileData.get(player.f_8924_).bosses();
        // The target grade checks its own requirements and returns a component naming what is
        // missing, or null when all are met.
        Component missing = target.missing(progress, bosses);
        if (missing != null) {
            return Verdict.no(missing);
        }
        return Verdict.YES;
    }

    /** Ouvre l'épreuve si elle le peut. Renvoie vrai quand le candidat est assis. */
    public static boolean start(ServerPlayer player, boolean trial) {
        Verdict verdict = canSit(player, trial);
        // A refusal is shown to the player in red, and no exam is created.
        if (!verdict.ok()) {
            player.m_5661_(verdict.reason().m_6881_().m_130940_(ChatFormatting.RED), false);
            return false;
        }

        IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
        if (progress == null) {
            return false;
        }

        // A trial sits the current grade at a tier equal to the trials already cleared; a grade
        // exam targets the next grade at tier 0.
        Grade target = trial ? progress.getGrade() : progress.getGrade().next();
        int tier = trial ? progress.getTrialsCleared() : 0;
        Exam exam = new Exam(player, target, trial, tier);
        // Registered before open, so the next server tick end already ticks it.
        RUNNING.put(player.m_20148_(), exam);
        exam.open(player);
        return true;
    }

    /** Coupe une épreuve en cours sans pénalité. */
    public static void abort(ServerPlayer player) {
        // A player with no entry leaves the map unchanged and nothing is aborted.
        Exam exam = RUNNING.remove(player.m_20148_());
        if (exam != null) {
            exam.abort(player);
        }
    }

    public static boolean isSitting(ServerPlayer player) {
        return player != null && RUNNING.containsKey(player.m_20148_());
    }

    public static Exam of(ServerPlayer player) {
        return player == null ? null : RUNNING.get(player.m_20148_());
    }

    // --- tic -------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each running exam ticks once per server tick.
        if (event.phase != TickEvent.Phase.END || RUNNING.isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        // Loops over a copy of the keys because entries are removed inside the loop; a candidate
        // not found on the server gives a null player, which Exam.tick treats as a failure that
        // leaves progress untouched.
        for (UUID id : new ArrayList<>(RUNNING.keySet())) {
            Exam exam = RUNNING.get(id);
            if (exam == null) {
                continue;
            }
            ServerPlayer player = server.m_6846_().m_11259_(id);
            boolean alive;
            try {
                alive = exam.tick(player);
            } catch (Exception e) {
                VoileMod.LOG.error("L'examen de {} a leve une exception", id, e);
                exam.abort(player);
                alive = false;
            }
            if (!alive) {
                RUNNING.remove(id);
            }
        }
    }

    // --- déconnexion / arrêt --------------------------------------------

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            abort(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Each entry is removed and aborted; a player no longer online is passed as null, which
        // Exam.abort accepts.
        for (UUID id : new ArrayList<>(RUNNING.keySet())) {
            Exam exam = RUNNING.remove(id);
            if (exam != null) {
                exam.abort(event.getServer().m_6846_().m_11259_(id));
            }
        }
    }

    // --- soins et énergie -----------------------------------------------

    /** Réduit les soins reçus par le candidat selon le facteur du grade passé. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Exam exam = RUNNING.get(player.m_20148_());
        if (exam == null) {
            return;
        }
        float factor = exam.grade().healFactor();
        // Only factors below 1 change the amount: 0.5 turns 4 healing into 2, and a factor of 1 or
        // more leaves it as is.
        if (factor < 1.0F) {
            event.setAmount(event.getAmount() * factor);
        }
    }

    /**
     * Facteur de régénération d'énergie du candidat : celui du grade pendant l'examen,
     * {@code 1.0} hors d'épreuve.
     */
    public static float energyRegenFactor(ServerPlayer player) {
        Exam exam = RUNNING.get(player.m_20148_());
        return exam == null ? 1.0F : exam.grade().regenFactor();
    }

    // --- les règles du lieu ---------------------------------------------

    /** Vrai pour une créature d'examen. */
    public static boolean isExamMob(Entity entity) {
        // Reads the boolean tag set when Exam spawns a creature; an entity without the tag reads
        // false.
        return entity != null && entity.getPersistentData().m_128471_(Exam.TAG);
    }

    /** Copie des épreuves en cours. */
    public static List<Exam> active() {
        // Changes to the returned list do not affect the running exams.
        return new ArrayList<>(RUNNING.values());
    }

}
