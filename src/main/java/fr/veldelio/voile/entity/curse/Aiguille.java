/*
 * Defines a grade 2 curse that fights from range. One goal holds it between 10 and 22 blocks from
 * its target, while another waits out a cooldown, aims for 40 ticks and then fires an instant
 * needle along a ray. The aim count is mirrored into synced entity data so aimRatio can read it
 * outside the server goal. The cooldown field is counted down in the living tick and gates each
 * new aim. The two goals claim different control flags (look versus move), so the curse keeps
 * stepping while it aims, and on death it hands its hold back through CurseHooks before the normal
 * death handling.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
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
 * Grade 2 - L'Aiguille (The Needle). It keeps its target at a distance, aims for a moment, and fires a needle that
 * stings whatever living thing it hits and pins a player in place for a while.
 */
public class Aiguille extends Curse {

    /**
     * Aim progress in ticks, from 0 to AIM_TICKS, kept in synced data so aimRatio can read it; it
     * is reset to 0 whenever the aim goal stops.
     */
    private static final EntityDataAccessor<Integer> AIM =
            SynchedEntityData.m_135353_(Aiguille.class, EntityDataSerializers.f_135028_);

    private static final int AIM_TICKS = 40;
    private static final int COOLDOWN_TICKS = 120;
    private static final double RANGE = 28.0;
    private static final float STING = 3.0F;
    private static final int PIN_TICKS = 120;
    private static final Vector3f NEEDLE = new Vector3f(0.62F, 0.38F, 0.70F);

    /**
     * Ticks before the next aim may start; decremented once per server tick, then set by PinGoal's
     * stop to 120 after a shot or 60 after a broken aim.
     */
    private int cooldown;

    public Aiguille(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 45;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0)
                .m_22268_(Attributes.f_22279_, 0.26)
                .m_22268_(Attributes.f_22281_, 2.0)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22277_, 36.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers AIM at 0, so a new needle reports an aimRatio of 0 until it starts aiming.
        this.f_19804_.m_135372_(AIM, 0);
    }

    @Override
    protected void m_8099_() {
        // Aiming gets the most urgent slot, but it claims only LOOK, so KeepRangeGoal can still
        // move the body while the needle aims.
        this.f_21345_.m_25352_(1, new PinGoal());
        this.f_21345_.m_25352_(3, new KeepRangeGoal());
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() {
        return 2;
    }

    @Override
    protected Vector3f auraColor() {
        return NEEDLE;
    }

    @Override
    protected int auraInterval() {
        return 8;
    }

    /** How sharp the needle looks for the client: 0 calm, 1 about to fire. */
    public float aimRatio() {
        // Example: AIM at 20 gives 20 / 40 = 0.5; on the final aim tick it reaches 40 and the
        // ratio is 1.
        return this.f_19804_.m_135370_(AIM) / (float) AIM_TICKS;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Only the server counts down, since only the server-side goals read and set cooldown.
        if (!this.m_9236_().f_46443_ && cooldown > 0) {
            cooldown--;
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        if (!this.m_9236_().f_46443_) {
            // A curse that dies lets go of everything it holds.
            CurseHooks.releaseAll(this.m_19879_());
        }
        super.m_6667_(source);
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_144243_;
    }

    /** Aims for a moment, then drives one needle at the target and pins it if it is a player. */
    private class PinGoal extends Goal {
        private int aim;

        PinGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = Aiguille.this.m_5448_();
            // Starts only once cooldown has run out, against a living player who is not already
            // pinned, within 28 blocks (squared distance under 784) and in line of sight.
            return Aiguille.this.cooldown <= 0
                    && target instanceof Player p && p.m_6084_()
                    && !CurseHooks.isPinned(p)
                    && Aiguille.this.m_20280_(p) < RANGE * RANGE
                    && Aiguille.this.m_142582_(p);
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = Aiguille.this.m_5448_();
            // Continuing needs a living, visible target but not a player; once aim reaches 40 this
            // turns false and the stop method fires the shot.
            return aim < AIM_TICKS && target != null && target.m_6084_()
                    && Aiguille.this.m_142582_(target);
        }

        @Override
        public void m_8056_() {
            aim = 0;
        }

        @Override
        public boolean m_183429_() {
            // Ticked every game tick, so aim counts real ticks and the shot lands exactly 40 ticks
            // after the aim starts.
            return true;
        }

        @Override
        public void m_8041_() {
            // stop runs after both a finished aim and a broken one, so fired tells them apart:
            // losing sight at aim 25 fires nothing and sets only the shorter 60 tick cooldown.
            boolean fired = aim >= AIM_TICKS;
            aim = 0;
            Aiguille.this.f_19804_.m_135381_(AIM, 0);
            if (fired) {
                fire();
            }
            Aiguille.this.cooldown = fired ? COOLDOWN_TICKS : 60;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = Aiguille.this.m_5448_();
            if (target == null) {
                return;
            }
            aim++;
            // Each value of aim, 1 through 40, is copied to AIM for aimRatio.
            Aiguille.this.f_19804_.m_135381_(AIM, aim);
            Aiguille.this.m_21563_().m_24960_(target, 60.0F, 60.0F);

            float ratio = aim / (float) AIM_TICKS;
            ServerLevel server = (ServerLevel) Aiguille.this.m_9236_();

            // Draws the aiming line, denser and thicker as the aim loads.
            Vec3 from = tip();
            Vec3 to = target.m_146892_();
            // At aim 20 the ratio is 0.5, so 10 + 9 = 19 segments draw 20 dust points of size 0.5;
            // a full aim draws 29 points of size 0.7.
            int segments = 10 + (int) (ratio * 18.0F);
            for (int i = 0; i <= segments; i++) {
                Vec3 point = from.m_165921_(to, i / (double) segments);
                server.m_8767_(new DustParticleOptions(NEEDLE, 0.3F + ratio * 0.4F),
                        point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
            // Plays on aim 1, 11, 21 and 31, with pitch rising from about 0.72 to 1.32 as the shot
            // nears.
            if (aim % 10 == 1) {
                server.m_5594_(null, Aiguille.this.m_20183_(), SoundEvents.f_144243_,
                        SoundSource.HOSTILE, 0.8F, 0.7F + ratio * 0.8F);
            }
        }

        private void fire() {
            // The target is read again because it may have changed or cleared since the last aim
            // tick.
            LivingEntity target = Aiguille.this.m_5448_();
            if (target == null) {
                return;
            }
            ServerLevel server = (ServerLevel) Aiguille.this.m_9236_();
            Vec3 from = tip();
            // Aims at the target's eyes as they are at the moment of firing, not where the aim
            // line last pointed.
            Vec3 dir = target.m_146892_().m_82546_(from).m_82541_();
            Vec3 reach = from.m_82549_(dir.m_82490_(RANGE));

            // Clips the 28 block ray against block colliders first, so the entity search below
            // cannot strike anything behind a wall.
            BlockHitResult wall = Aiguille.this.m_9236_().m_45547_(new ClipContext(from, reach,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, Aiguille.this));
            if (wall.m_6662_() != HitResult.Type.MISS) {
                reach = wall.m_82450_();
            }

            // Looks for entities that the shortened segment crosses, inside its box grown by 1;
            // only living, non-Curse entities count, so the needle passes through other curses.
            EntityHitResult hit = ProjectileUtil.m_37304_(
                    Aiguille.this.m_9236_(), Aiguille.this, from, reach,
                    new AABB(from, reach).m_82400_(1.0),
                    e -> e instanceof LivingEntity && !(e instanceof Curse) && e.m_6084_());
            Vec3 end = hit != null ? hit.m_82450_() : reach;

            // About three dust points per block: a 10 block shot gives 31 steps and 32 points, and
            // the +1 keeps steps above zero, so the division is never by zero.
            int steps = (int) (from.m_82554_(end) * 3.0) + 1;
            for (int i = 0; i <= steps; i++) {
                Vec3 point = from.m_165921_(end, i / (double) steps);
                server.m_8767_(new DustParticleOptions(NEEDLE, 1.3F),
                        point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.03, 0.03, 0.03, 0.0);
            }
            server.m_5594_(null, Aiguille.this.m_20183_(), SoundEvents.f_12517_,
                    SoundSource.HOSTILE, 1.0F, 1.6F);

            // Any living entity hit takes 3 damage credited to the needle; a server player is also
            // pinned at its current position until 120 ticks of game time from now, tagged with
            // this entity's id.
            if (hit != null && hit.m_82443_() instanceof LivingEntity victim) {
                victim.m_6469_(Aiguille.this.m_269291_().m_269104_(Aiguille.this, Aiguille.this), STING);
                if (victim instanceof ServerPlayer pinned) {
                    CurseHooks.pin(pinned, pinned.m_20182_(),
                            server.m_46467_() + PIN_TICKS, Aiguille.this.m_19879_());
                    pinned.m_5661_(
                            Component.m_237115_("voile.curse.aiguille.pinned").m_130940_(ChatFormatting.LIGHT_PURPLE),
                            true);
                    server.m_8767_(ParticleTypes.f_123810_,
                            pinned.m_20185_(), pinned.m_20186_() + 0.2, pinned.m_20189_(), 18, 0.3, 0.1, 0.3, 0.02);
                }
            }
        }

        /**
         * Starts both the aim line and the shot at 85% of the body height, so what the player sees
         * matches the ray that is fired.
         */
        private Vec3 tip() {
            return new Vec3(Aiguille.this.m_20185_(),
                    Aiguille.this.m_20186_() + Aiguille.this.m_20206_() * 0.85,
                    Aiguille.this.m_20189_());
        }
    }

    /** Keeps a measured distance: too close and it opens the gap, too far and it steps in. */
    private class KeepRangeGoal extends Goal {
        KeepRangeGoal() {
            // Claims only MOVE, so it runs alongside PinGoal.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = Aiguille.this.m_5448_();
            // Has no cooldown or line-of-sight check, so it holds range whenever there is a living
            // target.
            return target != null && target.m_6084_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = Aiguille.this.m_5448_();
            if (target == null) {
                return;
            }
            double gap = Aiguille.this.m_20270_(target);
            // Under 10 blocks it heads for a spot 7 blocks straight away from the target at speed
            // 1.2, and over 22 it paths to the target; in between it stops so the aim stays
            // steady.
            if (gap < 10.0) {
                Vec3 away = Aiguille.this.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(7.0);
                Vec3 spot = Aiguille.this.m_20182_().m_82549_(away);
                Aiguille.this.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 1.2);
            } else if (gap > 22.0) {
                Aiguille.this.m_21573_().m_5624_(target, 1.0);
            } else {
                Aiguille.this.m_21573_().m_26573_();
            }
        }
    }
}
