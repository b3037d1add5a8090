/*
 * Runs a two-state ambush monster whose state lives in the synced BURROWED flag and two
 * server-side tick counters. After the level check, each m_8107_ call does one of three things: it
 * advances tickBurrowed, counts down surfaced, or calls burrow once a target exists and the
 * countdown is spent. While burrowed, tickBurrowed slides the body toward a point 1.4 below the
 * target. It calls erupt when the target is horizontally close or when hunting passes
 * HUNT_TIMEOUT. erupt surfaces, launches nearby non-Curse living entities and re-arms the surfaced
 * countdown. setBurrowed is the only writer of the flag and the only place either counter is
 * reset, and loading from NBT also goes through it.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Les Mâchoires. Dès qu'elle a une cible, elle s'enfonce dans la terre —
 * invisible, intangible — glisse sous sa proie puis surgit à ses pieds,
 * avec assez de force pour projeter aussi bien joueurs que mobs. Enfouie,
 * elle ne laisse qu'une houle dans le sol et un faible grondement ; c'est
 * tout ce qui prévient la proie. Sans cible, ou après une traque trop
 * longue, elle ressort d'elle-même.
 */
public class Machoire extends Curse {
    /**
     * Synced so both sides see whether the body is underground; it is read by isBurrowed, written
     * only by setBurrowed, and registered in m_8097_ before either can use it.
     */
    private static final EntityDataAccessor<Boolean> BURROWED =
            SynchedEntityData.m_135353_(Machoire.class, EntityDataSerializers.f_135035_);

    /**
     * Armed by every surfacing, so after an eruption the creature spends 120 ticks (six seconds at
     * 20 ticks per second) above ground before it may dive again.
     */
    private static final int SURFACE_TICKS = 120;   // ticks en surface avant de replonger
    /**
     * Compared with hunting, which tickBurrowed pre-increments, so the 261st burrowed tick with a
     * target (13 × 20 = 260) forces an eruption with no target.
     */
    private static final int HUNT_TIMEOUT = 13 * 20;
    /**
     * A horizontal distance, compared in tickBurrowed; for example, offsets of 1.0 and 1.0 give
     * about 1.41, which is under 1.8, so it erupts.
     */
    private static final double ERUPT_RANGE = 1.8;

    /**
     * Ticks left before a surfaced Machoire may burrow; it starts at 0 on construction, so a fresh
     * spawn that has a target burrows on its first pass through the state machine. Neither counter
     * is saved.
     */
    private int surfaced;
    /**
     * Burrowed ticks spent on the current hunt; reset to 0 each time the body goes under.
     */
    private int hunting;

    public Machoire(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 9;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 45.0D)
                .m_22268_(Attributes.f_22279_, 0.27D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22278_, 0.6D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every Machoire starts on the surface until setBurrowed changes the flag.
        this.f_19804_.m_135372_(BURROWED, false);
    }

    @Override
    protected void m_8099_() {
        // The two target goals supply the m_5448_ target that decides whether to burrow; the melee
        // goal matters only while surfaced, since tickBurrowed calls m_21573_().m_26573_() and
        // zeroes the movement inputs every tick.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.1D, true));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() { return 3; }

    public boolean isBurrowed() { return this.f_19804_.m_135370_(BURROWED); }

    /**
     * Sets the synced flag and mirrors it into f_19794_ and m_6842_; going under also stops the
     * path, zeroes velocity and restarts hunting, while coming up arms the surfaced countdown.
     */
    private void setBurrowed(boolean burrowed) {
        this.f_19804_.m_135381_(BURROWED, burrowed);
        this.f_19794_ = burrowed;
        this.m_6842_(burrowed);
        if (burrowed) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            this.hunting = 0;
        } else {
            this.surfaced = SURFACE_TICKS;
        }
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // enfouie : seuls les dégâts qui ignorent l'invulnérabilité l'atteignent
        if (isBurrowed() && !source.m_269533_(DamageTypeTags.f_268738_)) return true;
        // On the surface, or when the source carries that tag, the parent rule decides.
        return super.m_6673_(source);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The state machine below runs only when f_46443_ is false, and the ServerLevel casts in
        // burrow, tickBurrowed and erupt rely on that.
        if (this.m_9236_().f_46443_) return;

        // Exactly one branch runs per tick; a surfaced Machoire whose surfaced count is 0 and
        // which has no target simply waits, and the countdown is not re-armed until the next
        // eruption.
        if (isBurrowed()) {
            tickBurrowed();
        } else if (this.surfaced > 0) {
            this.surfaced--;
        } else if (this.m_5448_() != null) {
            burrow();
        }
        // En surface (ou debout à attendre), l'état de l'IA fait le boulot.
    }

    /**
     * Dives in place: setBurrowed halts motion first, then 40 block particles taken from
     * groundState and a low-pitched sound mark the entry spot.
     */
    private void burrow() {
        setBurrowed(true);
        ServerLevel sl = (ServerLevel) this.m_9236_();
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundState()),
                this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 40, 0.5, 0.1, 0.5, 0.2);
        sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11993_,
                SoundSource.HOSTILE, 1.2F, 0.5F);
    }

    private void tickBurrowed() {
        LivingEntity target = this.m_5448_();
        // A lost target and an over-long hunt both end in erupt(null), which surfaces where the
        // body is without teleporting onto anyone.
        if (target == null || ++this.hunting > HUNT_TIMEOUT) {
            erupt(null);
            return;
        }
        // Path, speed and movement inputs are cleared each tick so that the manual slide below is
        // what moves the body.
        this.m_21573_().m_26573_();
        this.m_7910_(0.0F);
        this.f_20902_ = 0;
        this.f_20900_ = 0;

        // glisse en dessous de la cible, à vitesse constante
        Vec3 under = new Vec3(target.m_20185_(), target.m_20186_() - 1.4, target.m_20189_());
        Vec3 step = under.m_82546_(this.m_20182_());
        double dist = step.m_82553_();
        // Moves at most 0.24 per tick and lands exactly on the point when closer; for example, 1.0
        // away moves 0.24, 0.2 away moves 0.2, and 0.15 or less stays put.
        if (dist > 0.15) {
            Vec3 move = step.m_82541_().m_82490_(Math.min(0.24, dist));
            this.m_6034_(this.m_20185_() + move.f_82479_, this.m_20186_() + move.f_82480_, this.m_20189_() + move.f_82481_);
        }
        // Velocity is cleared after the m_6034_ reposition so the direct move is the only motion.
        this.m_20256_(Vec3.f_82478_);

        ServerLevel sl = (ServerLevel) this.m_9236_();
        // Particles appear 1.2 above the buried position, near the surface over the slide, as the
        // visible trace; the rumble plays whenever f_19797_ is a multiple of 10.
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundState()),
                this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 6, 0.35, 0.1, 0.35, 0.05);
        if (this.f_19797_ % 10 == 0) {
            sl.m_5594_(null, this.m_20183_(), SoundEvents.f_11997_,
                    SoundSource.HOSTILE, 1.0F, 0.4F);
        }

        // The vertical offset is ignored, so the target's height cannot prevent an eruption once
        // it is close horizontally.
        double flat = Math.hypot(target.m_20185_() - this.m_20185_(), target.m_20189_() - this.m_20189_());
        if (flat < ERUPT_RANGE) erupt(target);
    }

    /**
     * Called with null to surface in place, or with the target to appear at its position.
     */
    private void erupt(LivingEntity target) {
        setBurrowed(false);
        // Teleporting onto the target puts the target inside the strike box below.
        if (target != null) this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        // Gives the Machoire itself an upward hop of 0.55.
        this.m_20334_(0.0, 0.55, 0.0);

        ServerLevel sl = (ServerLevel) this.m_9236_();
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundState()),
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 90, 1.2, 0.4, 1.2, 0.35);
        sl.m_8767_(new DustParticleOptions(CURSE, 2.4F),
                this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 40, 1.0, 0.6, 1.0, 0.05);
        sl.m_5594_(null, this.m_20183_(), SoundEvents.f_12363_,
                SoundSource.HOSTILE, 1.3F, 1.5F);

        // la gueule qui se referme dans le sol et projette ce qui l'entoure
        AABB box = this.m_20191_().m_82377_(2.2, 2.0, 2.2);
        for (LivingEntity v : this.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != this && !(e instanceof Curse))) {
            v.m_6469_(this.m_269291_().m_269333_(this), 8.0F);
            v.m_20256_(v.m_20184_().m_82520_(0.0, 0.72, 0.0));
            v.f_19864_ = true;
        }
    }

    /**
     * Reads the block one below the current position; when m_60795_ reports true it falls back to
     * the default state of Blocks.f_50493_, so the block particles always have a state to show.
     */
    private BlockState groundState() {
        BlockPos under = this.m_20183_().m_7495_();
        BlockState state = this.m_9236_().m_8055_(under);
        return state.m_60795_() ? Blocks.f_50493_.m_49966_() : state;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the flag is stored; surfaced and hunting are rebuilt by setBurrowed on load.
        tag.m_128379_("Burrowed", isBurrowed());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading a surfaced Machoire therefore restarts the 120-tick countdown, and loading a
        // burrowed one restarts hunting at 0.
        setBurrowed(tag.m_128471_("Burrowed"));
    }

    @Override
    protected void aura() {
        // The inherited aura is skipped underground, so the soil particles and rumble stay the
        // only warning.
        if (!isBurrowed()) super.aura();
    }

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12356_; }
}
