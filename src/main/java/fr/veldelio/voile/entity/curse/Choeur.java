/*
 * Builds a three-voice group and keeps each voice's synced VOICES count tied to how many siblings
 * are alive near it. m_6518_ spawns two extra Choeur next to the first one and passes them a
 * ChoirData marker so they do not spawn more. Every 20 ticks, m_8024_ looks for other living
 * Choeur around this one. It stores 1 plus that number in VOICES, heals this voice by MEND for
 * each sibling found, and on the server draws tethers and plays a sound. When a voice dies,
 * m_6667_ lowers VOICES by one for every living sibling within range.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.fx.Fx;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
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
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** Chœur (grade 3): spawns as a group of three voices. Once a second each voice counts its living
 *  siblings in range, heals for each of them and is tethered to them by a song. When one dies,
 *  the surviving voices around it lose one voice. */
public class Choeur extends Curse {
    /**
     * Synced count of the voices this one hears, itself included. m_8097_ registers it with 1,
     * each recount in m_8024_ overwrites it, and it is lowered when a nearby sibling dies.
     */
    private static final EntityDataAccessor<Integer> VOICES = SynchedEntityData.m_135353_(Choeur.class,
            EntityDataSerializers.f_135028_);

    /** Song pairs a voice with every sibling it can still hear within this radius. */
    private static final double CHOIR_RANGE = 12.0;

    /** Each chanting sibling mends this many HP once a second. */
    private static final float MEND = 1.5f;

    /**
     * Used both for the tether particles and for auraColor, so the song lines and the aura share
     * one tint.
     */
    private static final Vector3f CHANT = new Vector3f(0.62f, 0.80f, 1.0f);

    public Choeur(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 18.0)
                .m_22268_(Attributes.f_22279_, 0.26)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22284_, 2.0)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    public int grade() {
        return 3;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts at 1, so a lone voice counts only itself until its first recount.
        this.f_19804_.m_135372_(VOICES, 1);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.85));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, Choeur.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        // Returns before spawning anyone when the caller passed a ChoirData or level.m_5776_() is
        // true. The siblings created below always receive ChoirData, so one spawn adds at most two
        // voices.
        if (data instanceof ChoirData || level.m_5776_()) {
            return result;
        }
        // Spawn two more voices alongside.
        for (int i = 0; i < 2; i++) {
            // A null result skips that sibling, so the group can end up with fewer than three.
            Choeur brother = VoileEntities.CHOEUR.get().m_20615_(level.m_6018_());
            if (brother == null) continue;
            // Each horizontal coordinate shifts by draw*3 - 1.5: a draw of 0.5 leaves it unchanged
            // and a draw of 0.0 moves it by -1.5. The height is copied, and the yaw is a second
            // draw scaled by 360.
            brother.m_7678_(m_20185_() + f_19796_.m_188500_() * 3.0 - 1.5, m_20186_(),
                    m_20189_() + f_19796_.m_188500_() * 3.0 - 1.5, f_19796_.m_188501_() * 360f, 0f);
            // Finalised before m_7967_ adds it, and given ChoirData so its own call stops at the
            // early return above.
            brother.m_6518_(level, difficulty, reason, new ChoirData(), null);
            level.m_7967_(brother);
        }
        return result;
    }

    /** Marker data so a spawned company of voices doesn't beget more companies. */
    private static final class ChoirData implements SpawnGroupData {}

    public int voices() {
        return this.f_19804_.m_135370_(VOICES);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Everything below runs only on ticks where f_19797_ is a multiple of 20.
        if (this.f_19797_ % 20 != 0) return;
        // Recount the choir: one voice hears the others inside choir range.
        List<Choeur> brothers = this.m_9236_().m_6443_(Choeur.class,
                new AABB(m_20182_(), m_20182_()).m_82400_(CHOIR_RANGE),
                other -> other != this && other.m_6084_());
        // The search box is this voice's position grown by CHOIR_RANGE on every axis, which makes
        // a 24-block cube, so its corners reach past 12 blocks in straight-line distance. With two
        // siblings found, VOICES becomes 3 and m_5634_ receives 3.0.
        this.f_19804_.m_135381_(VOICES, 1 + brothers.size());
        // A voice with no siblings stops here, with VOICES already 1: no healing, no tethers and
        // no sound.
        if (brothers.isEmpty()) return;
        m_5634_(MEND * brothers.size());
        // Tethers from the head to every voice it reaches.
        if (this.m_9236_() instanceof ServerLevel server) {
            // Each tether runs between points at 70% of each body's height.
            Vec3 from = m_20182_().m_82520_(0, m_20206_() * 0.7, 0);
            for (Choeur brother : brothers) {
                Fx.tether(server, from,
                        brother.m_20182_().m_82520_(0, brother.m_20206_() * 0.7, 0), CHANT);
            }
            // Plays one sound per recount, however many tethers were drawn.
            this.m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_144243_,
                    SoundSource.HOSTILE, 0.4f, 1.4f);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The sibling updates and the death sound run only when f_46443_ is false; super.m_6667_
        // is called either way.
        if (!this.m_9236_().f_46443_) {
            // Each death dims the song for whoever survives: the remaining voices thin out by one.
            for (Choeur brother : this.m_9236_().m_6443_(Choeur.class,
                    new AABB(m_20182_(), m_20182_()).m_82400_(CHOIR_RANGE),
                    other -> other != this && other.m_6084_())) {
                // VOICES never drops below 1: a voice at 3 goes to 2, and one at 1 stays at 1. The
                // lowered value lasts only until that sibling's next recount in m_8024_, which
                // sets it again from the live count.
                brother.f_19804_.m_135381_(VOICES, Math.max(1, brother.voices() - 1));
            }
            this.m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_144242_,
                    SoundSource.HOSTILE, 1.0f, 0.7f);
        }
        super.m_6667_(source);
    }

    @Override
    protected Vector3f auraColor() {
        return CHANT;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_276532_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_144245_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_144242_;
    }
}
