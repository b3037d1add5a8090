/*
 * Drives a charging monster through four phases, REST, AIM, ROLL and STUN, stored in the synced
 * PHASE value, with one shared timer counting down the current phase. Each m_8024_ call advances
 * the SPIN angle from horizontal speed and then dispatches to the method for the phase. rest
 * starts an AIM when the target is 6 to 26 away. aim freezes horizontal motion for 20 calls, then
 * locks a flat unit axis and starts ROLL. roll drives along that axis, damages and launches
 * whatever it overlaps, and ends in REST on a hit or timeout, or in STUN when it stalls. While in
 * STUN, incoming damage is multiplied by 2.5.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.fx.Fx;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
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
 * La Meule. Quand sa cible est à bonne distance, elle la vise un instant
 * puis roule en ligne droite dans cette direction, écrasant et projetant
 * tout ce qui se trouve sur sa route. Elle ne tourne pas, elle se déplace
 * droit. Si un mur ou un autre obstacle l'arrête en pleine course, elle
 * reste étourdie un moment et encaisse alors bien plus de dégâts.
 */
public class Meule extends Curse {
    /**
     * Holds one of REST, AIM, ROLL or STUN; it is read through phase() by the dispatch in m_8024_
     * and by the damage multiplier.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(Meule.class, EntityDataSerializers.f_135028_);
    /** Angle de roulage, synchronisé pour la rotation sur le client. */
    private static final EntityDataAccessor<Float> SPIN =
            SynchedEntityData.m_135353_(Meule.class, EntityDataSerializers.f_135029_);

    /**
     * The phase values; m_8024_ routes any value other than 0, 1 or 2 to stun.
     */
    public static final int REST = 0;
    public static final int AIM = 1;
    public static final int ROLL = 2;
    public static final int STUN = 3;

    /**
     * Tick budgets for timer in each phase, each counted down once per m_8024_ call.
     */
    private static final int AIM_TICKS = 20;
    private static final int ROLL_TICKS = 50;
    private static final int STUN_TICKS = 60;
    /**
     * Horizontal speed along axis during ROLL; the stall check in roll compares against 0.155, one
     * quarter of it.
     */
    private static final double CHARGE_SPEED = 0.62;
    /**
     * Below this distance rest refuses to aim, leaving room to build up speed; the upper limit of
     * 26 is written inline in rest.
     */
    private static final double MIN_RANGE = 6.0;

    /**
     * Grey colour shared by the runes, shockwave, impact and aura.
     */
    private static final Vector3f STONE = new Vector3f(0.42f, 0.40f, 0.44f);

    /**
     * Counts down whichever phase is active; it is saved and reloaded together with PHASE.
     */
    private int timer;
    /**
     * Flat unit direction locked at the end of AIM and used on every ROLL tick; it is ZERO until
     * the first aim completes and is not saved.
     */
    private Vec3 axis = Vec3.f_82478_;
    /**
     * Set when the roll touches a living entity; a hit ends the roll in REST rather than STUN.
     */
    private boolean hitSomething;

    public Meule(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 14;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 34.0D)
                .m_22268_(Attributes.f_22279_, 0.20D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22278_, 0.85D)
                .m_22268_(Attributes.f_22277_, 30.0D);
    }

    @Override
    public int grade() { return 3; }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every Meule starts in REST with no spin.
        this.f_19804_.m_135372_(PHASE, 0);
        this.f_19804_.m_135372_(SPIN, 0.0F);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Plain melee covers targets closer than MIN_RANGE, where no charge can start; aim, roll
        // and stun each call m_21573_().m_26573_() every tick, so the goals steer only in REST.
        this.f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.0D, false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public int phase() { return this.f_19804_.m_135370_(PHASE); }
    /**
     * Grows without bound, so readers should treat it as an angle that wraps.
     */
    public float spin() { return this.f_19804_.m_135370_(SPIN); }

    private void setPhase(int phase) { this.f_19804_.m_135381_(PHASE, phase); }

    @Override
    protected void m_8024_() {
        super.m_8024_();

        // l'angle de roulage avance avec la vitesse horizontale
        this.f_19804_.m_135381_(SPIN, spin() + (float) this.m_20184_().m_165924_() * 4.0F);

        // The SPIN update runs before the dispatch, so it reflects the velocity left by the
        // previous tick.
        switch (phase()) {
            case REST -> rest();
            case AIM -> aim();
            case ROLL -> roll();
            default -> stun();
        }
    }

    private void rest() {
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        // For example, a target 4 or 30 away leaves the phase unchanged, while one 10 away starts
        // aiming.
        double distance = this.m_20270_(target);
        // pas de charge si la cible est trop proche (pas de place pour rouler)
        if (distance < MIN_RANGE || distance > 26.0) return;

        // Starts the 20-tick AIM countdown, halts the path and plays a cue sound.
        setPhase(AIM);
        this.timer = AIM_TICKS;
        this.m_21573_().m_26573_();
        this.m_9236_().m_5594_(null, this.m_20183_(),
                SoundEvents.f_12363_, SoundSource.HOSTILE, 1.1F, 1.5F);
    }

    private void aim() {
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            setPhase(REST);
            return;
        }

        // Horizontal velocity is zeroed but vertical velocity is kept, so it can still fall while
        // aiming.
        this.m_21573_().m_26573_();
        this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);

        // Checked before the decrement, so with timer starting at 20 the runes draw at 20, 16, 12,
        // 8 and 4, five times in all.
        if (this.m_9236_() instanceof ServerLevel sl && this.timer % 4 == 0) {
            // dessin des runes qui se cherchent
            Fx.rune(sl, this.m_20182_(), STONE, 1.6F, 8);
        }
        // The 20th aim call brings the timer to 0 and falls through to lock the axis.
        if (--this.timer > 0) return;

        // Normalises the direction to the target, drops its vertical part and normalises again, so
        // the roll speed is the same whatever the height difference.
        this.axis = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        this.axis = new Vec3(this.axis.f_82479_, 0.0, this.axis.f_82481_).m_82541_();
        setPhase(ROLL);
        // Arms the 50-tick roll and clears the hit flag left by a previous roll.
        this.timer = ROLL_TICKS;
        this.hitSomething = false;
        this.m_9236_().m_5594_(null, this.m_20183_(),
                SoundEvents.f_12442_, SoundSource.HOSTILE, 1.3F, 0.5F);
    }

    private void roll() {
        this.m_21573_().m_26573_();
        // Read before the velocity is overwritten, so it measures how fast the body actually moved
        // on the previous tick, not the requested speed.
        double speed = this.m_20184_().m_165924_();
        // un cylindre roule droit : dans son axe, indifférent à la cible
        this.m_20334_(this.axis.f_82479_ * CHARGE_SPEED, this.m_20184_().f_82480_,
                this.axis.f_82481_ * CHARGE_SPEED);
        this.f_19864_ = true;

        // Strikes use the bounding box grown by 0.4 on every side; other Meule are skipped, but
        // other curses are not.
        AABB box = this.m_20191_().m_82400_(0.4);
        for (LivingEntity v : this.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != this && e.m_6084_() && !(e instanceof Meule))) {
            // Each victim takes 8 damage and is pushed 1.9 along the axis and 0.55 upward through
            // m_5997_.
            v.m_6469_(this.m_269291_().m_269333_(this), 8.0F);
            Vec3 push = this.axis.m_82490_(1.9);
            v.m_5997_(push.f_82479_, 0.55, push.f_82481_);
            v.f_19864_ = true;
            this.hitSomething = true;
        }

        // The speed test is skipped on the first roll tick, when timer still equals ROLL_TICKS and
        // the body starts from rest; after that, horizontal speed below 0.155 counts as stalled,
        // as does f_19862_.
        boolean blocked = this.f_19862_ || (this.timer < ROLL_TICKS && speed < 0.155);
        // A hit, or the timer reaching 0 after 50 calls, falls through to REST even when also
        // blocked, so only a stall with no victim leads to STUN.
        if (--this.timer > 0 && !this.hitSomething) {
            if (blocked) {
                // percuté le mur au lieu de l'ennemi : thunk, étourdie
                setPhase(STUN);
                // 60 ticks of STUN, during which m_6469_ multiplies incoming damage.
                this.timer = STUN_TICKS;
                this.m_9236_().m_5594_(null, this.m_20183_(),
                        SoundEvents.f_11668_, SoundSource.HOSTILE, 1.4F, 0.6F);
                if (this.m_9236_() instanceof ServerLevel sl) {
                    Fx.shockwave(sl, this.m_20182_(), STONE, 4.5F);
                    Fx.impact(sl, this.m_20182_().m_82520_(0.0, 0.6, 0.0), STONE, 1.6F);
                }
            }
            return;
        }
        // The timer is cleared because REST does not use it.
        setPhase(REST);
        this.timer = 0;
    }

    private void stun() {
        this.m_21573_().m_26573_();
        // Vertical velocity is kept, so it may still fall but cannot slide.
        this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
        // Starting from 60, the 60th stun call reaches 0 and returns to REST.
        if (--this.timer <= 0) setPhase(REST);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // étourdie, elle encaisse bien plus de dégâts
        if (phase() == STUN) amount *= 2.5F;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saving phase and timer together lets AIM and STUN resume with their remaining ticks
        // after a reload.
        tag.m_128405_("Phase", phase());
        tag.m_128405_("Timer", this.timer);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Phase and timer are restored. The roll axis and hit flag are not saved, so a roll
        // in progress resumes at REST.
        int phase = tag.m_128451_("Phase");
        setPhase(phase == ROLL ? REST : phase);
        // The timer is restored as saved even when a ROLL becomes REST; REST ignores it until the
        // next phase sets it.
        this.timer = tag.m_128451_("Timer");
    }

    @Override
    protected Vector3f auraColor() { return STONE; }

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12450_; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12446_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12442_; }
}
