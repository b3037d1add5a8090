/*
 * Attacks only through BeamGoal, a charged beam with a gold aura. The goal starts when cooldown is
 * zero and the current target is alive, closer than RANGE and passes m_142582_. Each m_8037_ call
 * adds one to charge, copies it into the synced CHARGE value that chargeRatio reads, and draws a
 * gold particle line that grows denser. When the goal stops, m_8041_ fires only if the charge is
 * complete, then sets cooldown, which m_8107_ counts down outside the goal. The shot is cut short
 * at the first collider block and damages the first living non-Curse entity along its path.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Le <b>Veilleur</b> — fléau de grade 3. Une sentinelle d'or immobile qui ne frappe pas au corps :
 * s'il voit sa cible à moins de trente blocs, un rai doré se charge (deux secondes) puis libère un
 * faisceau arrêté par le premier bloc solide.
 */
public class Veilleur extends Curse {
    /**
     * Synced copy of BeamGoal.charge. It is the only charge state visible through chargeRatio, so
     * it must be written on every change and reset to zero when the goal ends.
     */
    private static final EntityDataAccessor<Integer> CHARGE =
            SynchedEntityData.m_135353_(Veilleur.class, EntityDataSerializers.f_135028_);

    /**
     * Ticks of charging needed before m_8041_ fires. At 40, chargeRatio goes from 0.025 after the
     * first tick to exactly 1.0.
     */
    private static final int CHARGE_TICKS = 40;
    /**
     * Cooldown after a full shot. An interrupted charge gets half of it: 80 after firing, 40 after
     * an interrupted charge.
     */
    private static final int COOLDOWN_TICKS = 80;
    /**
     * Used squared in m_8036_ (30 * 30 = 900) to avoid a square root, and as the full length of
     * the shot in fire().
     */
    private static final double RANGE = 30.0;
    private static final float BEAM_DAMAGE = 6.0F;
    private static final Vector3f GOLD = new Vector3f(0.79F, 0.66F, 0.15F);

    /**
     * Shared between the outer class and BeamGoal. m_8041_ only ever sets it to 80 or 40, and
     * m_8107_ lowers it by one per call down to zero, so it never goes negative.
     */
    private int cooldown;

    public Veilleur(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 34.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts at 0, so chargeRatio reads 0 until BeamGoal has ticked.
        this.f_19804_.m_135372_(CHARGE, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new BeamGoal());
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() {
        return 3;
    }

    @Override
    protected Vector3f auraColor() {
        return GOLD;
    }

    @Override
    protected int auraInterval() {
        return 12;
    }

    /** Progression de la charge (0..1). */
    public float chargeRatio() {
        // Example: a synced charge of 20 gives 20 / 40 = 0.5. The value tops out at 1.0 because
        // charging stops once charge reaches CHARGE_TICKS.
        return this.f_19804_.m_135370_(CHARGE) / (float) CHARGE_TICKS;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    protected void m_6138_() {
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Counted only where f_46443_ is false, the same side on which BeamGoal reads and sets
        // cooldown.
        if (!this.m_9236_().f_46443_ && cooldown > 0) {
            cooldown--;
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_144110_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_144105_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_144103_;
    }

    /**
     * Le tir à longue portée : tant qu'il voit sa cible, il se charge en or, puis libère un
     * faisceau qui blesse la première créature touchée. Une charge interrompue laisse un délai plus court.
     */
    private class BeamGoal extends Goal {
        private int charge;

        BeamGoal() {
            this.m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = Veilleur.this.m_5448_();
            // All five checks are needed to begin. Distance is compared squared against 900, so a
            // target at exactly 30 blocks is refused.
            return Veilleur.this.cooldown <= 0 && target != null && target.m_6084_()
                    && Veilleur.this.m_20280_(target) < RANGE * RANGE
                    && Veilleur.this.m_142582_(target);
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = Veilleur.this.m_5448_();
            // The goal ends once charge reaches 40, or earlier if the target is lost, dies or
            // fails m_142582_. In every case m_8041_ decides from the final charge.
            return charge < CHARGE_TICKS && target != null && target.m_6084_()
                    && Veilleur.this.m_142582_(target);
        }

        @Override
        public void m_8056_() {
            charge = 0;
        }

        @Override
        public void m_8041_() {
            // Read before charge is cleared, because this flag is the only thing that tells a
            // completed charge from an interrupted one.
            boolean ready = charge >= CHARGE_TICKS;
            charge = 0;
            Veilleur.this.f_19804_.m_135381_(CHARGE, 0);
            if (ready) {
                fire();
            }
            // Set after fire(), so the cooldown applies whether or not the shot found a target.
            Veilleur.this.cooldown = ready ? COOLDOWN_TICKS : COOLDOWN_TICKS / 2;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = Veilleur.this.m_5448_();
            if (target == null) {
                return;
            }
            // Incremented before syncing. On the 40th call charge becomes 40, and m_8045_ then
            // returns false.
            charge++;
            Veilleur.this.f_19804_.m_135381_(CHARGE, charge);
            Veilleur.this.m_21563_().m_24960_(target, 60.0F, 60.0F);

            float ramp = charge / (float) CHARGE_TICKS;
            ServerLevel server = (ServerLevel) Veilleur.this.m_9236_();
            Vec3 from = eye();
            Vec3 to = target.m_146892_();
            // la ligne de particules gagne en densité au fil de la charge
            int steps = 12 + (int) (ramp * 20.0F);
            for (int i = 0; i <= steps; i++) {
                Vec3 p = from.m_165921_(to, i / (double) steps);
                server.m_8767_(new DustParticleOptions(GOLD, 0.35F + ramp * 0.5F), p.f_82479_, p.f_82480_, p.f_82481_,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
            // Plays at charges 1, 9, 17, 25 and 33, five times per full charge. Pitch rises with
            // ramp, for example 0.525 at charge 1 and 1.325 at charge 33.
            if (charge % 8 == 1) {
                server.m_5594_(null, Veilleur.this.m_20183_(), SoundEvents.f_144243_,
                        SoundSource.HOSTILE, 0.9F, 0.5F + ramp);
            }
        }

        /** Tire : un rai jusqu'à la première créature ou au premier bloc solide, qui blesse la créature touchée.
         *  Aucun bloc n'est jamais détruit. */
        private void fire() {
            LivingEntity target = Veilleur.this.m_5448_();
            if (target == null) {
                return;
            }
            ServerLevel server = (ServerLevel) Veilleur.this.m_9236_();
            Vec3 from = eye();
            // The direction is normalized, then stretched to RANGE. The shot therefore runs the
            // full 30 blocks past a closer target unless a block or an entity stops it first.
            Vec3 dir = target.m_146892_().m_82546_(from).m_82541_();
            Vec3 to = from.m_82549_(dir.m_82490_(RANGE));
            BlockHitResult wall = Veilleur.this.m_9236_().m_45547_(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, Veilleur.this));
            // Only a collider block shortens the path. Fluids are ignored by
            // ClipContext.Fluid.NONE.
            if (wall.m_6662_() != HitResult.Type.MISS) {
                to = wall.m_82450_();
            }
            // première créature vivante (hors fléaux) le long du rai
            EntityHitResult hit = ProjectileUtil.m_37304_(Veilleur.this.m_9236_(), Veilleur.this,
                    from, to, new AABB(from, to).m_82400_(1.0),
                    e -> e instanceof LivingEntity && !(e instanceof Curse) && e.m_6084_());
            // The visible beam ends at the struck entity if there is one, and otherwise at the
            // wall or at full range.
            Vec3 end = hit != null ? hit.m_82450_() : to;

            // Gives about three points per block. Example: a 10-block shot gives len 31, so 32
            // points from i = 0 to 31. The + 1 keeps len above zero for a zero-length shot.
            int len = (int) (from.m_82554_(end) * 3.0) + 1;
            for (int i = 0; i <= len; i++) {
                Vec3 p = from.m_165921_(end, i / (double) len);
                server.m_8767_(new DustParticleOptions(GOLD, 1.4F), p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.03, 0.03,
                        0.03, 0.0);
                server.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
            server.m_5594_(null, Veilleur.this.m_20183_(), SoundEvents.f_12521_,
                    SoundSource.HOSTILE, 1.1F, 1.7F);
            // The entity damaged is whichever one was hit first along the path, which may not be
            // the target. Curse entities are excluded by the filter.
            if (hit != null && hit.m_82443_() instanceof LivingEntity victim) {
                victim.m_6469_(Veilleur.this.m_269291_().m_269104_(Veilleur.this, Veilleur.this), BEAM_DAMAGE);
            }
        }

        /** La source du faisceau : le rai part du haut du corps, pas des pieds. */
        private Vec3 eye() {
            // Example: with an m_20206_ of 2.0, the beam starts 1.6 above m_20186_.
            return new Vec3(Veilleur.this.m_20185_(),
                    Veilleur.this.m_20186_() + Veilleur.this.m_20206_() * 0.8,
                    Veilleur.this.m_20189_());
        }
    }
}
