/*
 * Runs a support monster that keeps its distance and then screams. The target goals pick a player
 * or whoever hurt it. KeepRangeGoal holds it between 5 and 9 blocks from that target. WailGoal
 * charges for CHARGE_TICKS and then screams. The synced WAILING flag tells clients when the charge
 * is on, while charge and cooldown live only on the server. A completed scream sets the cooldown,
 * m_8107_ counts it down, and WailGoal cannot start again until it reaches zero.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;

import java.util.EnumSet;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Pleureuse (grade 3): keeps medium range from her target, then wails to charge
 * a scream that hurts and afflicts every non-curse creature in range that she can
 * see. Breaking line of sight interrupts the charge.
 */
public class Pleureuse extends Curse {
    /**
     * True only while WailGoal runs, so client code can read isWailing to show the charge.
     */
    private static final EntityDataAccessor<Boolean> WAILING =
            SynchedEntityData.m_135353_(Pleureuse.class, EntityDataSerializers.f_135035_);
    /**
     * Ticks of unbroken charging needed for a scream; stopping any earlier throws the charge away.
     */
    private static final int CHARGE_TICKS = 35;
    /**
     * Set after each completed scream and lowered once per server tick, so wails start at least
     * 240 ticks apart.
     */
    private static final int COOLDOWN_TICKS = 240;
    /**
     * Compared squared (100) against the squared distance to start a wail, and also used as the
     * padding of the scream's hit box.
     */
    private static final double WAIL_RANGE = 10.0;

    private int charge;
    private int cooldown;

    public Pleureuse(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22277_, 28.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(WAILING, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new WailGoal());
        this.f_21345_.m_25352_(2, new KeepRangeGoal());
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 14.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public int grade() { return 3; }
    @Override protected Vector3f auraColor() { return BONE; }
    @Override protected float auraSize() { return 0.8F; }
    public boolean isWailing() { return this.f_19804_.m_135370_(WAILING); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_7640_() instanceof LivingEntity) amount *= 1.6F; // direct hits from living attackers deal extra damage
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The countdown runs only on the server, where the goals run.
        if (!m_9236_().f_46443_ && cooldown > 0) cooldown--;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12505_;
    }

    @Override
    protected float m_6121_() {
        return 0.4F;
    }

    /** Charges the scream while facing the target. */
    private class WailGoal extends Goal {
        WailGoal() { this.m_7021_(EnumSet.of(Flag.LOOK, Flag.JUMP)); }

        /**
         * Returning true makes the goal tick every game tick, so charge counts real ticks against
         * CHARGE_TICKS.
         */
        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = m_5448_();
            return cooldown <= 0 && target != null && target.m_6084_()
                    && m_20280_(target) < WAIL_RANGE * WAIL_RANGE && m_142582_(target);
        }

        @Override
        public boolean m_8045_() {
            // Distance is not rechecked here, so a target can walk past 10 blocks mid-charge. The
            // charge ends at 35 ticks, or when the target is gone or dead, or when sight is
            // broken.
            LivingEntity target = m_5448_();
            return charge < CHARGE_TICKS && target != null && target.m_6084_() && m_142582_(target);
        }

        @Override
        public void m_8056_() {
            charge = 0;
            f_19804_.m_135381_(WAILING, true);
        }

        @Override
        public void m_8041_() {
            f_19804_.m_135381_(WAILING, false);
            // Only a full charge fires. A broken charge sets no cooldown, so the goal may retry as
            // soon as its start checks pass again.
            if (charge >= CHARGE_TICKS) {
                scream();
                cooldown = COOLDOWN_TICKS;
            }
            charge = 0;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = m_5448_();
            if (target != null) m_21563_().m_24960_(target, 30.0F, 30.0F);
            charge++;
            ServerLevel server = (ServerLevel) m_9236_();
            // ramp runs from 1/35 on the first tick to 1.0 on the 35th, so the dust scale grows
            // from about 0.74 to 2.1.
            float ramp = charge / (float) CHARGE_TICKS;
            // Bone-coloured dust grows as the scream winds up.
            server.m_8767_(new DustParticleOptions(BONE, 0.7F + ramp * 1.4F),
                    m_20185_(), m_20188_(), m_20189_(), 4, 0.35, 0.3, 0.35, 0.0);
            // Plays on charges 1, 8, 15, 22 and 29, five cues in all, with pitch rising from about
            // 0.53 to about 1.25.
            if (charge % 7 == 1) {
                server.m_5594_(null, m_20183_(), SoundEvents.f_12505_,
                        SoundSource.HOSTILE, 0.5F, 0.5F + ramp * 0.9F);
            }
        }

        /** The eruption: particles, sound, then damage and effects on everyone in range she can see. */
        private void scream() {
            ServerLevel server = (ServerLevel) m_9236_();
            server.m_8767_(ParticleTypes.f_235902_, m_20185_(), m_20188_(), m_20189_(), 1, 0, 0, 0, 0);
            server.m_8767_(new DustParticleOptions(BONE, 2.4F),
                    m_20185_(), m_20188_(), m_20189_(), 80, 3.0, 1.5, 3.0, 0.06);
            server.m_5594_(null, m_20183_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 1.4F, 1.4F);
            // The box reaches 10 blocks past the bounding box on each side, so range is box-shaped
            // and its corners lie farther than 10 blocks.
            AABB area = m_20191_().m_82400_(WAIL_RANGE);
            for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class, area,
                    e -> e != Pleureuse.this && !(e instanceof Curse))) {
                if (!m_142582_(victim)) continue; // cover still protects
                // Each victim she can see takes 2 damage credited to her, then two effects at
                // amplifier 0 that last 120 and 140 ticks.
                victim.m_6469_(m_269291_().m_269333_(Pleureuse.this), 2.0F);
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 120, 0));
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 140, 0));
            }
        }
    }

    /** Holds a comfortable distance: closes only when far, backs off when crowded. */
    private class KeepRangeGoal extends Goal {
        /**
         * Claims only movement, so it never clashes with WailGoal's look and jump flags, and she
         * keeps repositioning while she charges.
         */
        KeepRangeGoal() { this.m_7021_(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean m_8036_() {
            LivingEntity target = m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = m_5448_();
            if (target == null) return;
            // Under 5 blocks she retreats, over 9 she chases, and in between she stops. That band
            // lies inside WAIL_RANGE, so holding position still lets her wail.
            double dist = m_20270_(target);
            if (dist < 5.0) {
                // Points from the target through her and stretches to 6 blocks. For example, a
                // target 3 blocks west of her gives a goal 6 blocks east, at her current height.
                Vec3 away = m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(6.0);
                m_21573_().m_26519_(m_20185_() + away.f_82479_, m_20186_(), m_20189_() + away.f_82481_, 1.15);
            } else if (dist > 9.0) {
                m_21573_().m_5624_(target, 1.0);
            } else {
                m_21573_().m_26573_();
            }
        }
    }
}
