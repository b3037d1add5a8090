package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.technique.TechniqueState;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** The Whisperer (grade 3): it has no attack goal — it keeps a careful distance from its target
 *  and, while the target is in range and in sight, threads particles toward them and seals their
 *  technique once a second. */
public class Chuchoteur extends Curse {
    /**
     * True only while SealGoal ticks with a valid victim; cleared when the goal stops.
     */
    private static final EntityDataAccessor<Boolean> SEALING = SynchedEntityData.m_135353_(Chuchoteur.class,
            EntityDataSerializers.f_135035_);

    private static final double RANGE = 24.0;
    /** Closer than this it backs off; farther than {@link #TOO_FAR} it creeps nearer. */
    private static final double TOO_CLOSE = 9.0;
    /**
     * Between 9 and 18 blocks it holds still.
     */
    private static final double TOO_FAR = 18.0;
    /** A seal lands about once a second while a victim is in range and in sight. */
    private static final int SEAL_INTERVAL = 20;
    /**
     * 45 ticks is longer than the 20-tick gap between seals.
     */
    private static final int SEAL_TICKS = 45;

    private static final Vector3f WHISPER = new Vector3f(0.42f, 0.20f, 0.50f);

    /** Last victim told they were sealed, to avoid spamming the message. */
    private UUID told;

    public Chuchoteur(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 14;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.33)
                .m_22268_(Attributes.f_22281_, 2.0)
                .m_22268_(Attributes.f_22284_, 2.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SEALING, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new SealGoal());
        this.f_21345_.m_25352_(2, new KeepDistanceGoal());
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 20.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() {
        return 3;
    }

    @Override
    protected Vector3f auraColor() {
        return WHISPER;
    }

    @Override
    protected int auraInterval() {
        return 6;
    }

    public boolean isSealing() {
        return this.f_19804_.m_135370_(SEALING);
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12404_;
    }

    /** Seals the target's technique while it is in range and in sight; the victim is told once. */
    private class SealGoal extends Goal {
        SealGoal() {
            // Claims only LOOK, so it runs alongside KeepDistanceGoal, which claims MOVE.
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public boolean m_8036_() {
            return victim() != null;
        }

        @Override
        public boolean m_8045_() {
            return victim() != null;
        }

        @Override
        public void m_8041_() {
            f_19804_.m_135381_(SEALING, false);
        }

        @Override
        public void m_8037_() {
            ServerPlayer victim = victim();
            if (victim == null) return;
            f_19804_.m_135381_(SEALING, true);
            m_21563_().m_24960_(victim, 30.0F, 30.0F);

            // Goals tick on the server only, so this cast holds. The thread is drawn every tick,
            // while the seal itself lands only on the interval.
            thread((ServerLevel) m_9236_(), victim);

            // Keyed to this entity's tick count, so the first seal can come up to 19 ticks after
            // the victim is first seen.
            if (f_19797_ % SEAL_INTERVAL != 0) return;
            long now = m_9236_().m_46467_();
            TechniqueState.startCooldown(victim, now, SEAL_TICKS);
            // While told is null, the check fails, so the first victim is always told.
            if (!victim.m_20148_().equals(told)) {
                told = victim.m_20148_();
                victim.m_5661_(Component.m_237115_("voile.curse.chuchoteur.sealed")
                        .m_130940_(ChatFormatting.DARK_PURPLE), true);
            }
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_144212_,
                    SoundSource.HOSTILE, 0.7f, 0.5f);
        }

        /** A visible living player in threading range, or null. */
        private ServerPlayer victim() {
            LivingEntity target = m_5448_();
            // Creative and spectator players are never sealed.
            if (!(target instanceof ServerPlayer player) || !player.m_6084_()
                    || player.m_7500_() || player.m_5833_()) return null;
            // Compared squared: 24² = 576, which avoids a square root.
            if (m_20280_(player) >= RANGE * RANGE || !m_142582_(player)) return null;
            return player;
        }
    }

    /** Keeps the whisperer in its band: backs off when too close, approaches when too far, otherwise holds still. */
    private class KeepDistanceGoal extends Goal {
        KeepDistanceGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Without an override, continuing uses this same check, so the goal drops as soon as
            // the target is gone or dead.
            LivingEntity target = m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = m_5448_();
            if (target == null) return;
            // Plain distance, not squared, matched against the 9 and 18 block band.
            double distance = m_20270_(target);
            if (distance < TOO_CLOSE) {
                // Too near: slip away directly from the target.
                Vec3 away = m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(6.0);
                Vec3 to = m_20182_().m_82549_(away);
                m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, 1.25);
            } else if (distance > TOO_FAR) {
                m_21573_().m_5624_(target, 1.0);
            } else {
                m_21573_().m_26573_();
            }
        }
    }

    /** A faint thread of particles running from the whisperer to the sealed victim. */
    private void thread(ServerLevel level, Player victim) {
        Vec3 from = m_20182_().m_82520_(0, m_20206_() * 0.75, 0);
        Vec3 to = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.85, 0);
        // At least 8 steps, otherwise 1.2 per block: 10 blocks give 12 steps and 13 particles,
        // with both ends included.
        int steps = (int) Math.max(8.0, from.m_82554_(to) * 1.2);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_165921_(to, i / (double) steps);
            level.m_8767_(new DustParticleOptions(WHISPER, 0.4f),
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0);
        }
    }
}
