/*
 * Drains cursed energy from nearby players and counts how many times it has fed. Every
 * DRAIN_INTERVAL ticks, m_8107_ calls drink when f_46443_ is false. drink collects living players
 * near the bounding box that are neither m_5833_ nor m_7500_. For each one with the capability, it
 * raises the regen lock, removes up to DRAIN_AMOUNT energy, syncs the result to ServerPlayer
 * instances and draws a particle thread. If any energy was taken, the synced FED counter goes up
 * by one, capped at MAX_FED, and fedRatio exposes it as a fraction.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.network.VoileNetwork;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Cierge (grade 4, drain): a candle-flame that drinks. Once a second it leeches cursed energy
 *  from every player nearby and holds their regeneration lock open so they can't recover quickly.
 *  The energy it takes is gone; its fed counter grows each time it drinks. */
public class Cierge extends Curse {
    /**
     * Synced number of drink rounds that took energy. It starts at 0 from m_8097_ and is capped at
     * MAX_FED.
     */
    private static final EntityDataAccessor<Integer> FED = SynchedEntityData.m_135353_(Cierge.class,
            EntityDataSerializers.f_135028_);

    /**
     * Divisor for fedRatio: FED 6 gives 0.5 and FED 12 gives 1.0.
     */
    private static final int MAX_FED = 12;
    private static final double DRAIN_RANGE = 8.0;
    /** Energy leeched per drain tick. */
    private static final float DRAIN_AMOUNT = 4.0f;
    private static final int DRAIN_INTERVAL = 20;
    /** Minimum regen lock re-applied each drain tick. */
    private static final int REGEN_LOCK = 45;

    private static final Vector3f FLAME = new Vector3f(0.88f, 0.63f, 0.21f);

    public Cierge(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22279_, 0.19)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(FED, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MoveTowardsTargetGoal(this, 0.9, 32.0F));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() {
        return 4;
    }

    @Override
    protected Vector3f auraColor() {
        return FLAME;
    }

    @Override
    protected int auraInterval() {
        return 5;
    }

    /** Feeding progress 0..1. */
    public float fedRatio() {
        return this.f_19804_.m_135370_(FED) / (float) MAX_FED;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Drinking happens only when f_46443_ is false and on ticks where f_19797_ is a multiple
        // of DRAIN_INTERVAL.
        if (this.m_9236_().f_46443_ || this.f_19797_ % DRAIN_INTERVAL != 0) return;
        drink();
    }

    private void drink() {
        // The cast depends on drink being reached only after the f_46443_ check in m_8107_.
        ServerLevel level = (ServerLevel) this.m_9236_();
        // The search box is this entity's bounding box grown by DRAIN_RANGE on each side.
        List<Player> nearby = level.m_6443_(Player.class,
                this.m_20191_().m_82400_(DRAIN_RANGE),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
        // When no player is nearby, FED stays unchanged and no sound plays.
        if (nearby.isEmpty()) return;

        boolean drank = false;
        for (Player player : nearby) {
            ICursedEnergy cap = VoileCapabilities.of(player).orElse(null);
            // Players without the capability are skipped entirely: no lock, drain, sync or thread.
            // The lock below only ever rises, so a lock already longer than REGEN_LOCK is kept.
            if (cap == null) continue;
            // Hold the regen lock open so the drained can't recover quickly.
            cap.setRegenLock(Math.max(cap.getRegenLock(), REGEN_LOCK));
            // Takes no more than the player has. Energy 2.5 gives take 2.5 and leaves 0. Energy 0
            // gives take 0: the lock is still renewed and the thread still drawn, but drank stays
            // false.
            float take = Math.min(DRAIN_AMOUNT, cap.getEnergy());
            if (take > 0) {
                cap.setEnergy(cap.getEnergy() - take);
                drank = true;
            }
            // Only ServerPlayer instances receive the sync, and it is sent after both the lock and
            // the energy have changed.
            if (player instanceof ServerPlayer sp) {
                VoileNetwork.syncTo(sp, cap);
            }
            thread(level, player);
        }

        if (drank) {
            // FED rises by one per round, not per player or per point drained: three players
            // drained in one round still add 1, and the cap holds it at 12.
            this.f_19804_.m_135381_(FED, Math.min(MAX_FED, this.f_19804_.m_135370_(FED) + 1));
            level.m_5594_(null, m_20183_(), SoundEvents.f_144096_, SoundSource.HOSTILE, 0.9f, 0.6f);
        }
    }

    /** Particle thread from the drained player to the candle. */
    private void thread(ServerLevel level, Player player) {
        Vec3 from = player.m_20182_().m_82520_(0, player.m_20206_() * 0.6, 0);
        Vec3 to = this.m_20182_().m_82520_(0, this.m_20206_() * 0.9, 0);
        // The number of particles grows with distance. At 5 blocks the count is max(5, 7.0) = 7
        // steps, or 8 particles; at 2 blocks it is 5 steps, or 6 particles. The loop runs through
        // steps inclusive, so both ends get a particle.
        int steps = (int) Math.max(5.0, from.m_82554_(to) * 1.4);
        for (int i = 0; i <= steps; i++) {
            // The fraction i/steps goes from 0 to 1, placing points from the player toward the
            // candle.
            Vec3 p = from.m_165921_(to, i / (double) steps);
            level.m_8767_(new DustParticleOptions(FLAME, 0.45f),
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_144096_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_144098_;
    }
}
