/*
 * Runs a melee monster whose synced GENERATION value sets its size and whether it splits. When a
 * generation-0 one dies on the server, m_6667_ calls split. split spawns two children, sets each
 * to generation 1 (smaller, with lower stats) and flings them outward. GENERATION is saved and
 * loaded under "Generation", and every change to it refreshes the size.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.entity.VoileEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Rejeton (grade 4): a melee curse. A full-size one splits into two smaller,
 * weaker offspring when it dies; the offspring do not split again.
 */
public class Rejeton extends Curse {
    /**
     * 0 marks a full-size one that splits on death; any positive value marks a smaller child that
     * does not.
     */
    private static final EntityDataAccessor<Integer> GENERATION =
            SynchedEntityData.m_135353_(Rejeton.class, EntityDataSerializers.f_135028_);

    public Rejeton(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 2;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.20)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22277_, 20.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(GENERATION, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public int grade() { return 4; }
    public int getGeneration() { return this.f_19804_.m_135370_(GENERATION); }

    /** 0 = full-size (can split). Children are scaled down and weaker. */
    public void setGeneration(int generation) {
        this.f_19804_.m_135381_(GENERATION, generation);
        // Recomputes the size from m_6972_, which reads GENERATION, so the value must be stored
        // first.
        this.m_6210_();
        // Children get base max health 5, attack 2 and speed 0.26, and their health is set to 5.
        // Generation 0 leaves the attributes alone.
        if (generation > 0) {
            this.m_21051_(Attributes.f_22276_).m_22100_(5.0);
            this.m_21051_(Attributes.f_22281_).m_22100_(2.0);
            this.m_21051_(Attributes.f_22279_).m_22100_(0.26);
            this.m_21153_(5.0F);
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Any positive generation shrinks the hitbox to 60 percent in every dimension.
        return super.m_6972_(pose).m_20388_(getGeneration() > 0 ? 0.6F : 1.0F);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Clients never call setGeneration, so this refresh is how their copy takes the new size
        // when the synced value arrives.
        if (GENERATION.equals(key)) {
            this.m_6210_();
        }
        super.m_7350_(key);
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // Worked out before super.m_6667_ runs, so it reflects the state at death. Only
        // server-side, generation-0, not-yet-removed ones split.
        boolean wasFull = !this.m_9236_().f_46443_ && getGeneration() == 0 && !this.m_213877_();
        super.m_6667_(cause);
        if (wasFull) split((ServerLevel) this.m_9236_());
    }

    private void split(ServerLevel level) {
        for (int i = 0; i < 2; i++) {
            Rejeton child = VoileEntities.REJETON.get().m_20615_(level);
            if (child == null) continue;
            // Children go 0.6 radians to either side of the parent's facing. For example, at a yaw
            // of 90 degrees they go at about 56 and 124 degrees, 0.45 blocks out.
            double angle = this.m_146908_() * Math.PI / 180.0 + (i == 0 ? 1 : -1) * 0.6;
            child.m_7678_(m_20185_() + Math.cos(angle) * 0.45, m_20186_() + 0.1, m_20189_() + Math.sin(angle) * 0.45,
                    this.m_146908_(), 0.0F);
            // setGeneration runs after this spawn setup, so its attribute and health values are
            // the last applied before the child enters the level.
            child.m_6518_(level, level.m_6436_(child.m_20183_()),
                    MobSpawnType.MOB_SUMMONED, null, null);
            child.setGeneration(1);
            // Each child is thrown outward along its angle at 0.22 and upward at 0.32.
            child.m_20334_(Math.cos(angle) * 0.22, 0.32, Math.sin(angle) * 0.22);
            level.m_7967_(child);
        }
        level.m_5594_(null, m_20183_(), SoundEvents.f_12388_, SoundSource.HOSTILE, 1.0F, 0.5F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Generation", getGeneration());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing "Generation" key reads as 0, so that entity loads as full-size. The size is
        // refreshed here because this path skips setGeneration.
        this.f_19804_.m_135381_(GENERATION, tag.m_128451_("Generation"));
        this.m_6210_();
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12470_;
    }
}
