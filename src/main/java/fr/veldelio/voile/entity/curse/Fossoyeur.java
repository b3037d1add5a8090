/*
 * Implements a slow melee curse whose special attack is a delayed area strike centred on where its
 * target stood. GraveGoal captures the target's block position when it starts, draws a shrinking
 * dust ring there for CLOSE_TICKS ticks, and after a completed countdown damages and roots every
 * living non-curse within GRAVE_RADIUS. The shared `cooldown` field links both halves: the goal
 * may only start at zero, stopping it always sets DIG_COOLDOWN, and the per-tick method counts it
 * back down on the server side.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.technique.TechniqueState;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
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
 * The gravedigger marks a grave under its target: a ring of dust forms on that spot and shrinks
 * for three seconds, then every living creature in the circle, curses aside, is hurt and rooted.
 * <p>
 * Between graves it is slow and tough and fights in melee.
 */
public class Fossoyeur extends Curse {

    /**
     * Set whenever GraveGoal stops, completed or not, so 140 ticks separate the end of one grave
     * from the next chance to start.
     */
    private static final int DIG_COOLDOWN = 140;
    private static final int CLOSE_TICKS = 60;              // 3 s of wind-up
    /**
     * Used at full size for the strike in close, while the drawn ring shrinks to 45% of it, so the
     * hit area at closing is wider than the last visible ring.
     */
    private static final double GRAVE_RADIUS = 3.5D;
    private static final double CAST_RANGE = 20.0D;
    private static final float GRAVE_DAMAGE = 7.0f;
    private static final int ROOT_TICKS = 40;

    private static final Vector3f SOIL = new Vector3f(0.30f, 0.22f, 0.18f);
    private static final Vector3f OPEN = new Vector3f(0.62f, 0.16f, 0.16f);

    /**
     * Starts at 0, so a fresh gravedigger can open a grave as soon as it has a target in range.
     */
    private int cooldown;

    public Fossoyeur(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 16;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22279_, 0.20D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22284_, 6.0D)
                .m_22268_(Attributes.f_22278_, 0.5D)
                .m_22268_(Attributes.f_22277_, 28.0D);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(1, new GraveGoal());
        f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.0D, true));
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() {
        return 3;
    }

    @Override
    protected Vector3f auraColor() {
        return SOIL;
    }

    @Override
    protected int auraInterval() {
        return 9;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Counts only while positive, so the value rests at 0 between graves and never goes
        // negative.
        if (!m_9236_().f_46443_ && cooldown > 0) {
            cooldown--;
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_144210_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11993_;
    }

    /**
     * Marks the circle on the spot of its target, counts up in plain sight, then closes it on
     * everything inside.
     */
    private class GraveGoal extends Goal {

        /**
         * Fixed when the goal starts, so the target can walk out of the circle before it closes;
         * null also marks the goal as not running a grave.
         */
        private BlockPos grave;
        private int elapsed;

        GraveGoal() {
            m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = m_5448_();
            // Range is compared squared, against 20² = 400, avoiding a square root.
            return cooldown <= 0
                    && target != null && target.m_6084_()
                    && m_20280_(target) < CAST_RANGE * CAST_RANGE;
        }

        @Override
        public boolean m_8045_() {
            // Ends after exactly CLOSE_TICKS ticks, or at once if start found no target and left
            // grave null.
            return grave != null && elapsed < CLOSE_TICKS;
        }

        @Override
        public void m_8056_() {
            LivingEntity target = m_5448_();
            if (target == null) {
                return;
            }
            grave = target.m_20183_();
            elapsed = 0;
            m_9236_().m_5594_(null, grave, SoundEvents.f_215750_, SoundSource.HOSTILE, 0.8f, 1.4f);
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            if (grave == null) {
                return;
            }
            // Incremented before use, so progress runs from 1/60 up to exactly 1 on the last tick.
            elapsed++;
            LivingEntity target = m_5448_();
            if (target != null) {
                m_21563_().m_24960_(target, 30.0f, 30.0f);
            }

            // The ring shrinks as the wind-up progresses.
            float progress = elapsed / (float) CLOSE_TICKS;
            // Radius shrinks from 3.5 toward 3.5 × 0.45 = 1.575; at elapsed 30, progress 0.5 gives
            // 3.5 × 0.725 ≈ 2.54.
            double radius = GRAVE_RADIUS * (1.0D - progress * 0.55D);
            // The cast requires that this goal only ticks on a ServerLevel.
            drawRing((ServerLevel) m_9236_(), radius, progress);

            // A knell on ticks 10, 20 … 60, its pitch 0.5 + progress rising from about 0.67 to
            // 1.5.
            if (elapsed % 10 == 0) {
                m_9236_().m_5594_(null, grave, SoundEvents.f_12208_.m_203334_(), SoundSource.HOSTILE,
                        0.6f, 0.5f + progress);
            }
        }

        @Override
        public void m_8041_() {
            // Only a countdown that reached CLOSE_TICKS strikes; a goal cut short ends with no
            // damage but still pays the full cooldown below.
            if (grave != null && elapsed >= CLOSE_TICKS) {
                close();
            }
            grave = null;
            elapsed = 0;
            cooldown = DIG_COOLDOWN;
        }

        /**
         * Everything alive in the ring, curses aside, takes damage and is rooted.
         */
        private void close() {
            ServerLevel level = (ServerLevel) m_9236_();
            long now = level.m_46467_();
            // The box is only a coarse query: the grave block inflated 3.5 sideways and 3 up and
            // down. The filter below trims it to a sphere of radius 3.5 around the block centre,
            // compared squared against 12.25.
            AABB area = new AABB(grave).m_82377_(GRAVE_RADIUS, 3.0D, GRAVE_RADIUS);

            for (LivingEntity victim : level.m_6443_(LivingEntity.class, area,
                    e -> e.m_6084_() && !(e instanceof Curse)
                            && e.m_20238_(Vec3.m_82512_(grave)) < GRAVE_RADIUS * GRAVE_RADIUS)) {
                victim.m_6469_(m_269291_().m_269104_(Fossoyeur.this, Fossoyeur.this), GRAVE_DAMAGE);
                // Every victim of one strike gets the same end value, now + 40, computed once
                // before the loop.
                TechniqueState.markRooted(victim, now + ROOT_TICKS);
            }

            level.m_8767_(ParticleTypes.f_123746_, grave.m_123341_() + 0.5D, grave.m_123342_() + 0.3D,
                    grave.m_123343_() + 0.5D, 40, GRAVE_RADIUS / 2.0D, 0.3D, GRAVE_RADIUS / 2.0D, 0.05D);
            level.m_5594_(null, grave, SoundEvents.f_215740_, SoundSource.HOSTILE,
                    1.0f, 0.6f);
        }

        private void drawRing(ServerLevel level, double radius, float progress) {
            // Colour switches to OPEN once progress exceeds 0.7, that is from elapsed 43 of 60,
            // while the dust scale grows from just over 1 to 2.
            DustParticleOptions dust = new DustParticleOptions(progress > 0.7f ? OPEN : SOIL,
                    1.0f + progress);
            // Points are spaced 2π/26 rad apart, offset by 0.5 to circle the block centre, one
            // particle each with no spread.
            int points = 26;
            for (int i = 0; i < points; i++) {
                double a = Math.PI * 2.0D * i / points;
                level.m_8767_(dust,
                        grave.m_123341_() + 0.5D + Math.cos(a) * radius,
                        grave.m_123342_() + 0.15D,
                        grave.m_123343_() + 0.5D + Math.sin(a) * radius,
                        1, 0, 0, 0, 0);
            }
        }
    }
}
