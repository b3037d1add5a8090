package fr.veldelio.voile.entity.boss;

import fr.veldelio.voile.VoileConfig;
import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.PacketSyncVoile;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Leveling;
import fr.veldelio.voile.world.VoileData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The chapter guardians. A boss is a very strong Curse that holds an arena, shows itself through a boss bar, changes
 * phase as its health drops, and on defeat pays every fighter; the first defeat is also announced to the server.
 *
 * The class supplies the staging (arena, bar, phases) so each boss only writes what is different about it:
 * its patterns ({@link #fight}) and its colours.
 */
public abstract class VoileBoss extends Curse {

    /**
     * Kept in synced entity data rather than a plain field, so phase() reads the same value
     * wherever the entity is ticked. Registered with 1 below, so a fresh boss starts in phase 1;
     * saved with the boss ("Phase"), so a reload does not replay the phase changes.
     */
    protected static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(VoileBoss.class, EntityDataSerializers.f_135028_);

    /** Shared colours. */
    protected static final Vector3f GOLD = new Vector3f(0.83F, 0.66F, 0.24F);
    protected static final Vector3f VEIL = new Vector3f(0.29F, 0.06F, 0.33F);

    private final ServerBossEvent bar;
    /**
     * Only players in this set are held inside the ring. It is never written to the save, so it
     * starts empty after a reload.
     */
    protected final Set<UUID> engaged = new HashSet<>();
    /**
     * When null, arenaCenter() falls back to the boss's current block, so the arena follows the
     * boss until a centre is set.
     */
    private BlockPos arena;

    protected VoileBoss(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // nameKey() and barColor() are called from the superclass constructor, before subclass
        // fields are initialised. Implementations must return constants that do not depend on
        // those fields. The bar's name and colour are fixed here once.
        this.bar = new ServerBossEvent(Component.m_237115_(nameKey()), barColor(), BossEvent.BossBarOverlay.PROGRESS);
        this.bar.m_7003_(true);
        this.bar.m_7006_(true);
        this.m_21530_();
    }

    // --- identity & tuning (per boss) ---

    /** Stable id, used for the persisted boss record. */
    public abstract String bossKey();

    public abstract String nameKey();

    /** Radius of the arena the boss holds. */
    public abstract double arenaRadius();

    /** Number of HP phases. */
    public abstract int phaseCount();

    /** Fragments paid to every fighter on defeat. */
    public abstract int fragmentsReward();

    /** The boss's own pattern, called each server AI step while it has a living target. */
    protected abstract void fight(ServerLevel level, LivingEntity target);

    /** Optional: react to a phase change (roar, minions, new pattern). */
    protected void onPhaseChange(ServerLevel level, int phase) {
    }

    /** Called on each defeat after the standard pay-out; {@code firstKill} tells whether it is the first. */
    protected void onDefeat(ServerLevel level, List<ServerPlayer> fighters, boolean firstKill) {
    }

    protected BossEvent.BossBarColor barColor() {
        return BossEvent.BossBarColor.PURPLE;
    }

    // --- engine glue ---

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PHASE, 1);
    }

    public int phase() {
        return this.f_19804_.m_135370_(PHASE);
    }

    @Override
    public int grade() {
        return 1;
    }

    /**
     * Rewards go to every fighter in the death handling below, not only to the killer.
     */
    @Override
    public boolean paysKillerDirectly() {
        return false;
    }

    @Override
    public boolean isBoss() {
        return true;
    }

    @Override
    protected Vector3f auraColor() {
        return VEIL;
    }

    @Override
    protected float auraSize() {
        return 2.0F;
    }

    public BlockPos arenaCenter() {
        return arena != null ? arena : m_20183_();
    }

    public void setArenaCenter(BlockPos pos) {
        this.arena = pos;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        ServerLevel server = (ServerLevel) m_9236_();

        // The phase is settled first, so fight() sees the current phase on this step. announce()
        // reaches the players already on the bar from the previous step, because updateBar runs
        // after it.
        updatePhase(server);
        updateBar(server);
        holdArena(server);

        // The phase, bar and arena keep updating even with no living target. Only the pattern is
        // skipped.
        LivingEntity target = m_5448_();
        if (target == null || !target.m_6084_()) {
            this.m_21573_().m_26573_();
            return;
        }
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        fight(server, target);
    }

    /** Phase follows the health bar: the lower you push it, the higher the phase. */
    private void updatePhase(ServerLevel server) {
        // Example with phaseCount 3: ratio 1.0 gives 3-3=0, clamped to 1. Ratio 0.6 gives 3-1=2.
        // Ratio 0.3 gives 3-0=3. So phase 1 covers at least 2/3 health, phase 2 covers [1/3, 2/3),
        // and phase 3 covers below 1/3.
        float ratio = m_21223_() / m_21233_();
        int total = Math.max(1, phaseCount());
        // Phase 1 at full health ... phaseCount at the bottom.
        int wanted = Math.max(1, Math.min(total, total - (int) Math.floor(ratio * total)));
        // This fires in both directions. A boss healed back above a threshold drops a phase and
        // replays the effects, the announcement and onPhaseChange.
        if (wanted != phase()) {
            f_19804_.m_135381_(PHASE, wanted);
            server.m_8767_(new DustParticleOptions(VEIL, 3.0F), m_20185_(), m_20186_() + 2.0, m_20189_(), 140, 2.0, 2.0, 2.0, 0.08);
            server.m_5594_(null, m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.4F, 1.3F);
            // Builds keys such as "voile.boss.phase2", so one translation entry is needed per
            // phase number.
            announce("voile.boss.phase" + wanted);
            onPhaseChange(server, wanted);
        }
    }

    /** Keeps the bar accurate and shows it to nearby living players only. */
    private void updateBar(ServerLevel server) {
        bar.m_142711_(m_21223_() / m_21233_());
        // The arena radius plus an 8-block margin, squared. A radius of 20 gives 28 * 28 = 784.
        double watchRange = (arenaRadius() + 8.0) * (arenaRadius() + 8.0);
        // Iterates over a copy because players are taken off the bar inside the loop.
        for (ServerPlayer gone : new ArrayList<>(bar.m_8324_())) {
            if (gone.m_9236_() != server || gone.m_20280_(this) > watchRange || !gone.m_6084_()) {
                bar.m_6539_(gone);
            }
        }
        // These are the same three conditions as the removal above, inverted, so a player is
        // either kept or dropped on each step.
        for (ServerPlayer near : server.m_7654_().m_6846_().m_11314_()) {
            if (near.m_9236_() == server && near.m_6084_() && near.m_20280_(this) <= watchRange) {
                bar.m_6543_(near);
            }
        }
    }

    /**
     * A player who steps well inside the ring becomes engaged; an engaged player who reaches the edge is pulled back
     * toward the centre. Players who were never engaged may come and go freely. Creative and spectator players are
     * ignored, and dead players are released.
     */
    private void holdArena(ServerLevel server) {
        BlockPos center = arenaCenter();
        // The centre of the block, not its corner.
        double cx = center.m_123341_() + 0.5;
        double cz = center.m_123343_() + 0.5;
        double radius = arenaRadius();

        for (ServerPlayer player : server.m_7654_().m_6846_().m_11314_()) {
            if (player.m_9236_() != server || player.m_7500_() || player.m_5833_()) {
                continue;
            }
            if (!player.m_6084_()) {
                engaged.remove(player.m_20148_());
                continue;
            }
            double dx = player.m_20185_() - cx;
            double dz = player.m_20189_() - cz;
            // Horizontal distance only. Height is ignored, so flying over or digging under the
            // ring still counts as inside or outside.
            double distance = Math.sqrt(dx * dx + dz * dz);
            // The 2-block band between radius-2 and radius neither engages nor pulls. With a
            // radius of 20, a player is engaged under 18 and pulled back at 20 or more.
            if (distance < radius - 2.0) {
                engaged.add(player.m_20148_());
                continue;
            }
            // Only seal the ring in around those the fight has engaged.
            if (!engaged.contains(player.m_20148_()) || distance < radius) {
                continue;
            }
            // The pull is horizontal, of unit length and scaled to 0.55. It is added to the
            // current velocity on every step the player stays at the edge, so it builds up.
            Vec3 pull = new Vec3(cx - player.m_20185_(), 0.0, cz - player.m_20189_()).m_82541_();
            player.m_20256_(player.m_20184_().m_82549_(pull.m_82490_(0.55)));
            player.f_19864_ = true;
            server.m_8767_(new DustParticleOptions(VEIL, 2.0F), player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    12, 0.5, 1.0, 0.5, 0.0);
        }
    }

    protected void announce(String key) {
        // Only players currently on the bar are told. Anyone who is fighting but out of watch
        // range hears nothing.
        for (ServerPlayer fighter : bar.m_8324_()) {
            fighter.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /** The players currently seeing the bar, for the end-of-fight pay-out. */
    protected List<ServerPlayer> fighters() {
        // A copy, so the list handed to onDefeat stays fixed whatever happens to the bar
        // afterwards.
        return new ArrayList<>(bar.m_8324_());
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Reward, record and broadcast logic runs only on the server side.
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel server = (ServerLevel) this.m_9236_();
        VoileData data = VoileData.get(server.m_7654_());

        // The result is used as the first-kill flag for this bossKey(). Changing a boss's key
        // therefore starts its record over.
        boolean first = data.markBossDefeated(bossKey());
        // A slayer is recorded only when the source's entity is a server player. Other kills still
        // pay the fighters.
        if (source.m_7639_() instanceof ServerPlayer slayer) {
            VoileCapabilities.progressOf(slayer)
                    .ifPresent(progress -> data.rememberSlayer(bossKey(), progress.getTechnique().id()));
        }

        List<ServerPlayer> fighters = fighters();
        for (ServerPlayer player : fighters) {
            // Players with no progress capability skip fragments and skill points but still get
            // voile XP.
            IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
            if (progress != null) {
                progress.addFragments(fragmentsReward());
                progress.addSkillPoints(VoileConfig.CFG.skillPointsPerBoss.get());
                VoileNetwork.toPlayer(player, new PacketSyncProgress(progress));
            }
            Leveling.grant(player, voileXp());
        }

        server.m_8767_(new DustParticleOptions(GOLD, 3.0F), m_20185_(), m_20186_() + 1.5, m_20189_(), 220, 2.5, 2.5, 2.5, 0.12);
        server.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.5, m_20189_(), 80, 2.0, 2.0, 2.0, 0.15);
        server.m_5594_(null, m_20183_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 1.6F, 0.7F);

        // Runs after the standard pay-out and before the first-kill broadcast, as its contract
        // states.
        onDefeat(server, fighters, first);

        if (first) {
            // The whole VoileData is resent to every player so the new defeat record reaches them.
            VoileNetwork.toAll(server.m_7654_(), new PacketSyncVoile(data));
            server.m_7654_().m_6846_().m_240416_(
                    Component.m_237110_("voile.boss.first_kill", Component.m_237115_(nameKey()))
                            .m_130940_(ChatFormatting.GOLD), false);
        }
        this.bar.m_7706_();
        this.engaged.clear();
    }

    @Override
    public boolean m_6785_(double distanceSqr) {
        return false;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        super.m_142687_(reason);
        this.bar.m_7706_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Phase", phase());
        // An unset arena is not written, so after a reload it still follows the boss.
        if (arena != null) {
            tag.m_128405_("ArenaX", arena.m_123341_());
            tag.m_128405_("ArenaY", arena.m_123342_());
            tag.m_128405_("ArenaZ", arena.m_123343_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Phase")) f_19804_.m_135381_(PHASE, tag.m_128451_("Phase"));
        // ArenaX acts as the marker. The three keys are always written together.
        if (tag.m_128441_("ArenaX")) {
            this.arena = new BlockPos(tag.m_128451_("ArenaX"), tag.m_128451_("ArenaY"), tag.m_128451_("ArenaZ"));
        }
    }
}
