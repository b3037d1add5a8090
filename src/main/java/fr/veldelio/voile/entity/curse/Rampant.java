/*
 * Runs a crawler as a three-state machine that m_8107_ advances on the server. While it has a
 * target, tickSeekCeiling pushes it up walls and latches it once it is airborne under a sturdy
 * block. tickLatched then crawls it along the ceiling toward the target until it is close and high
 * enough to call release. release sets slamming, and tickSlam deals an area hit on landing. The
 * synced LATCHED flag, the no-gravity setting and latchedFor are always changed together through
 * setLatched.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Rampant (grade 4): a crawler that climbs walls while it has a target, latches
 * to a ceiling, crawls along it toward the target and drops on it for a slam that
 * hurts and afflicts everything nearby. Otherwise it fights in melee.
 */
public class Rampant extends Curse {
    /**
     * Synced so clients can read isLatched. It must only be changed through setLatched, which also
     * toggles gravity and resets the counter.
     */
    private static final EntityDataAccessor<Boolean> LATCHED =
            SynchedEntityData.m_135353_(Rampant.class, EntityDataSerializers.f_135035_);
    private static final int LATCH_TIMEOUT = 220; // gives up after ~11s, drops
    /**
     * Horizontal distance under which a latched crawler lets go, provided it is also more than 1.2
     * blocks above the target.
     */
    private static final double DROP_RANGE = 1.5;

    private boolean slamming;   // mid-drop
    /**
     * Ticks spent latched; every setLatched call resets it to zero.
     */
    private int latchedFor;
    private boolean gaveUp;     // timed out on the ceiling; no re-latch until grounded

    public Rampant(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22279_, 0.31)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22277_, 26.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(LATCHED, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public int grade() { return 4; }
    public boolean isLatched() { return this.f_19804_.m_135370_(LATCHED); }

    private void setLatched(boolean latched) {
        this.f_19804_.m_135381_(LATCHED, latched);
        // Gravity is off while latched so the small upward push in tickLatched keeps it under the
        // ceiling. Turning it back on is what makes it fall after release.
        this.m_20242_(latched);
        if (latched) this.m_21573_().m_26573_();
        this.latchedFor = 0;
    }

    @Override
    public boolean m_6147_() {
        // Not exactly true, but lets vanilla spider scaling take us up walls.
        return this.f_19862_;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;

        // Latched comes before slamming, and slamming before seeking, so each step ticks exactly
        // one state.
        if (isLatched()) {
            tickLatched();
        } else if (slamming) {
            tickSlam();
        } else {
            tickSeekCeiling();
        }
    }

    private void tickLatched() {
        LivingEntity target = m_5448_();
        if (target == null || !ceilingAbove()) {
            setLatched(false); // lost the target or the ceiling
            return;
        }
        latchedFor++;
        // Because setLatched zeroes the counter, the timeout fires on the 221st latched tick.
        // gaveUp then blocks latching again until the crawler touches the ground.
        if (latchedFor > LATCH_TIMEOUT) { setLatched(false); gaveUp = true; return; }

        this.m_21573_().m_26573_();
        this.m_7910_(0.0F);
        this.f_20902_ = 0; this.f_20900_ = 0; // hold still on the ceiling

        Vec3 delta = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        double flat = delta.m_82553_();
        // Always watches the target...
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // ...and crawls along the ceiling toward it.
        Vec3 velocity = flat < 0.05 ? Vec3.f_82478_ : delta.m_82541_().m_82490_(0.11).m_82520_(0, 0.04, 0);
        // Each tick it moves 0.11 toward the target plus 0.04 upward to stay pressed to the
        // ceiling. Within 0.05 blocks it stops instead of normalising a near-zero vector.
        m_20256_(velocity);
        ((ServerLevel) m_9236_()).m_8767_(new DustParticleOptions(CURSE, 1.1F),
                m_20185_(), m_20191_().f_82292_ + 0.1, m_20189_(), 2, 0.2, 0.05, 0.2, 0.0);

        // For example, a target 1.2 blocks away flat and 3 blocks below triggers the drop. One at
        // the same flat distance but only 1 block below does not.
        if (flat < DROP_RANGE && this.m_20186_() > target.m_20186_() + 1.2) release();
    }

    private void release() {
        setLatched(false);
        this.slamming = true;
        // Keeps a fifth of the sideways drift and forces a downward speed of 1.15. slamming stays
        // set until it lands.
        m_20334_(m_20184_().f_82479_ * 0.2, -1.15, m_20184_().f_82481_ * 0.2);
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12435_,
                SoundSource.HOSTILE, 1.4F, 0.5F);
    }

    private void tickSlam() {
        // The slam resolves on the first tick on the ground, so it hits where the crawler actually
        // lands.
        if (m_20096_()) {
            slamming = false;
            ServerLevel server = (ServerLevel) m_9236_();
            server.m_8767_(new DustParticleOptions(CURSE, 2.2F), m_20185_(), m_20186_() + 0.15, m_20189_(),
                    40, 1.6, 0.15, 1.6, 0.05);
            server.m_5594_(null, m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 0.7F, 1.5F);
            // The box is 5 by 5 blocks wide and runs from 1 block below the feet to 2 above. The
            // filter leaves out the crawler itself and every Curse.
            AABB area = new AABB(m_20185_() - 2.5, m_20186_() - 1.0, m_20189_() - 2.5,
                    m_20185_() + 2.5, m_20186_() + 2.0, m_20189_() + 2.5);
            for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class, area,
                    e -> e != Rampant.this && !(e instanceof Curse))) {
                victim.m_6469_(m_269291_().m_269333_(this), 5.0F);
                // Each victim takes 5 damage and a 40-tick effect at amplifier 1.
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
            }
            return;
        }
        // Trail a dust streak while falling.
        ((ServerLevel) m_9236_()).m_8767_(new DustParticleOptions(CURSE, 1.3F),
                m_20185_(), m_20186_() + 0.3, m_20189_(), 3, 0.15, 0.15, 0.15, 0.0);
    }

    /** While chasing a target: climb walls, and latch once airborne under a ceiling. */
    private void tickSeekCeiling() {
        // Touching the ground clears gaveUp, so after a timeout the crawler must land before it
        // can latch again.
        if (m_20096_()) gaveUp = false;
        LivingEntity target = m_5448_();
        if (target == null) return;

        // Wall climbing, vanilla spider style: push up only while pressed against a wall.
        if (this.f_19862_ && !ceilingAbove()) {
            // Only the vertical speed is replaced, with 0.19. The no-ceiling check keeps it from
            // pushing up into a block overhead, where it would latch instead.
            m_20334_(m_20184_().f_82479_, 0.19, m_20184_().f_82481_);
        }

        // Airborne under a ceiling: latch.
        if (!m_20096_() && ceilingAbove() && !gaveUp) setLatched(true);
    }

    /** A block just above the head whose underside is sturdy. */
    private boolean ceilingAbove() {
        // Checks the block 0.35 above the top of the bounding box, in the crawler's centre column,
        // for a sturdy downward face.
        BlockPos head = BlockPos.m_274561_(m_20185_(), m_20191_().f_82292_ + 0.35, m_20189_());
        BlockState state = m_9236_().m_8055_(head);
        return state.m_60783_(m_9236_(), head, Direction.DOWN);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false; // immune to fall damage
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12432_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12435_, 0.15F, 0.7F);
    }
}
