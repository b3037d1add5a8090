/*
 * Models a stationary monster that counts down a synced timer and, when it runs out, replaces
 * itself with three newly summoned mobs. On the server, m_8107_ decrements the timer on each
 * update and uses urgency() to shorten the gap between pulse sounds and particles. Once the timer
 * has reached zero it calls hatch(), while the client only reads the synced value. Killing the
 * cocoon first pays the player through EventUtil.reward, and both the timer and the brood grade
 * are written to and read back from the tag.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.worldevent.EventUtil;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Le Cocon — immobile, il incube : au terme de son compte, il éclôt et fait naître trois
 * Veilleurs (ou Rejetons, via {@link #setBroodGrade}). Le tuer avant l'éclosion rapporte une
 * récompense. Il palpite de plus en plus vite à mesure que l'éclosion approche.
 */
public class Cocon extends Curse {

    /** Ticks restants avant l'éclosion, synchronisés pour l'animation de la membrane. */
    private static final EntityDataAccessor<Integer> TIMER = SynchedEntityData.m_135353_(Cocon.class, EntityDataSerializers.f_135028_);
    private static final Vector3f MEMBRANE = new Vector3f(0.33f, 0.06f, 0.10f);
    /**
     * Full incubation length, used both as the synced starting value and as the divisor in
     * urgency(), so changing it also rescales the pulse speed.
     */
    private static final int INCUBATION = 2400;
    /** Grade des éclos : 3 ou moins donne des Veilleurs, au-delà des Rejetons. */
    private int broodGrade = 4;

    public Cocon(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 10;
        this.m_21557_(true);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 40.0)
            .m_22268_(Attributes.f_22279_, 0.0)
            .m_22268_(Attributes.f_22281_, 0.0)
            .m_22268_(Attributes.f_22284_, 2.0)
            .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every new cocoon starts at the full count, and m_7378_ later overwrites this for a
        // cocoon restored from a tag.
        this.f_19804_.m_135372_(TIMER, INCUBATION);
    }

    @Override
    protected void m_8099_() { /* immobile */ }

    @Override
    public int grade() { return 3; }

    @Override
    protected Vector3f auraColor() { return MEMBRANE; }

    public int getTimer() { return this.f_19804_.m_135370_(TIMER); }
    public void setTimer(int v) { this.f_19804_.m_135381_(TIMER, v); }
    public void setBroodGrade(int v) { this.broodGrade = v; }

    /** De 0 au début de l'incubation à 1 à l'éclosion. */
    public float urgency() {
        // Worked values: a timer of 2400 gives 0, 1200 gives 0.5 and 0 gives 1; a timer set above
        // INCUBATION is clamped by min, so the result never drops below 0.
        return 1.0f - Math.min(1.0f, getTimer() / (float) INCUBATION);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Only the server counts down and hatches, while the client just sees the synced timer.
        if (this.m_9236_().f_46443_) {
            return;
        }
        int t = getTimer();
        // The timer is read before it is decremented, so from 2400 the hatch happens on the update
        // after the value reaches 0, and any negative value set through setTimer hatches at once.
        if (t <= 0) {
            hatch();
            return;
        }
        // Decrementing before the pulse is computed means urgency() already reflects this update's
        // count.
        this.setTimer(t - 1);
        // Les battements s'accélèrent jusqu'à l'éclosion.
        int interval = Math.max(6, 30 - (int) (urgency() * 24.0f));
        // The interval goes from 30 at urgency 0 to 18 at 0.5 and is floored at 6 near the end (30
        // - 24 = 6). The pulse fires when the tick counter is a multiple of the interval, and the
        // pitch rises with urgency from 0.6 to 1.1.
        if (this.f_19797_ % interval == 0) {
            ServerLevel level = (ServerLevel) this.m_9236_();
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_215762_, SoundSource.HOSTILE, 0.9f, 0.6f + urgency() * 0.5f);
            level.m_8767_(ParticleTypes.f_123798_, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 3, 0.3, 0.3, 0.3, 0.0);
        }
    }

    private void hatch() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 1.5f, 0.5f);
        level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 60, 0.6, 0.6, 0.6, 0.15);
        // The default brood grade of 4 selects REJETON, and only setBroodGrade or a saved value of
        // 3 or less gives VEILLEUR.
        EntityType<? extends Mob> type = broodGrade <= 3 ? VoileEntities.VEILLEUR.get() : VoileEntities.REJETON.get();
        for (int i = 0; i < 3; i++) {
            Mob spawn = type.m_20615_(level);
            // A null result from the entity type skips that spawn only, so fewer than three mobs
            // may appear.
            if (spawn != null) {
                // Each spawn is placed at the cocoon's height, with x and z shifted by a random
                // value recentred on 0.5 and scaled by 3, and is given a random yaw.
                spawn.m_7678_(this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 3.0, this.m_20186_(), this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 3.0, this.f_19796_.m_188501_() * 360.0f, 0.0f);
                spawn.m_6518_(level, level.m_6436_(spawn.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
                // The attribute's base is set to twice m_21233_, then m_21153_ receives m_21233_
                // read again after that change, so these two calls must stay in this order.
                spawn.m_21051_(Attributes.f_22276_).m_22100_(spawn.m_21233_() * 2.0);
                spawn.m_21153_(spawn.m_21233_());
                level.m_7967_(spawn);
            }
        }
        // Without this line the timer, still at or below zero, would send every later update back
        // into hatch.
        this.m_146870_();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The reward is paid only when the source's entity is a server player, and super runs
        // afterwards in every case.
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer player) {
            EventUtil.reward(player, 60, 200);
        }
        super.m_6667_(source);
    }

    /**
     * Returns false whatever the distance.
     */
    @Override
    public boolean m_6785_(double distance) { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Both values are saved under Timer and Brood, and m_7378_ reads the same keys back, so
        // renaming a key on one side alone breaks restored cocoons.
        tag.m_128405_("Timer", this.getTimer());
        tag.m_128405_("Brood", this.broodGrade);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setTimer(tag.m_128451_("Timer"));
        this.broodGrade = tag.m_128451_("Brood");
    }
}
