/*
 * Sablier grows stronger while it has a target. Each server-side call of m_8107_ with a target
 * raises the synced counter MURI by one, up to PLEIN. maturite() turns that counter into a 0..1
 * ratio. From that ratio appliqueMaturite() re-derives speed and attack, and auraInterval() and
 * the tick sound speed up. The counter is saved under "Muri" and clamped when loaded. A death
 * above half maturity hits nearby non-player entities with an effect, a shockwave and a low sound.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.fx.Fx;
import fr.veldelio.voile.sound.VoileSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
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

import org.joml.Vector3f;

/**
 * SABLIER — LE RONGEUR DU TEMPS (Grade 3, montée en puissance).
 *
 * Maturation lente et VISIBLE tant qu'il a une cible :
 *  - les dégâts de contact croissent avec sa maturité (mordant du Sablier) ;
 *  - sa vitesse aussi ;
 *  - son aura SABLE pulse de plus en plus vite (indice de lecture gratuit) ;
 *  - à sa MORT mûr (plus de moitié) : onde d'usure — Lenteur pour les êtres
 *    non-joueurs dans 7 blocs, et onde de choc couleur SABLE.
 */
public class Sablier extends Curse {

    /**
     * Single source of maturity: the server writes it, and maturite() reads it on either side.
     */
    private static final EntityDataAccessor<Integer> MURI =
            SynchedEntityData.m_135353_(Sablier.class, EntityDataSerializers.f_135028_);

    /**
     * Maturity steps; at one step per call with a target, full maturity takes 800 calls.
     */
    private static final int PLEIN = 800;
    /**
     * Speed bounds; createAttributes starts at VITESSE_BASSE, so a fresh Sablier matches the t = 0
     * end of the interpolation.
     */
    private static final double VITESSE_BASSE = 0.16D;
    private static final double VITESSE_HAUTE = 0.42D;
    /**
     * Attack bounds; at t = 0.5 attack is 2 + 9 * 0.5 = 6.5.
     */
    private static final double FRAPPE_BASSE = 2.0D;
    private static final double FRAPPE_HAUTE = 11.0D;

    private static final Vector3f SABLE = new Vector3f(0.80F, 0.71F, 0.45F);

    public Sablier(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 22.0D)
                .m_22268_(Attributes.f_22279_, VITESSE_BASSE)
                .m_22268_(Attributes.f_22281_, FRAPPE_BASSE)
                .m_22268_(Attributes.f_22284_, 1.0D)
                .m_22268_(Attributes.f_22277_, 40.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts at 0, so a newly created Sablier is fully immature.
        this.f_19804_.m_135372_(MURI, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.5D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16f));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public int grade() { return 3; }

    /** Progression de maturité 0..1. */
    public float maturite() {
        // The float cast avoids integer division; 400 / 800.0 gives 0.5 instead of 0.
        return this.f_19804_.m_135370_(MURI) / (float) PLEIN;
    }

    @Override protected Vector3f auraColor() { return SABLE; }

    /** S'intensifie en grandissant (pulsation plus rapide). */
    @Override
    protected int auraInterval() {
        // Worked values: t = 0 gives 8, t = 0.5 gives 8 - 3 = 5, t = 1 gives 2; the max keeps the
        // interval at 2 or more.
        return Math.max(2, 8 - (int) (maturite() * 6));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;

        // Maturation continue tant qu'il a une cible.
        int muri = this.f_19804_.m_135370_(MURI);
        // Growth pauses without a target but never decays, and stops at PLEIN, so attributes stop
        // being rewritten once mature.
        if (muri < PLEIN && this.m_5448_() != null) {
            this.f_19804_.m_135381_(MURI, muri + 1);
            // Runs after the counter is set, so maturite() already reflects the new step.
            appliqueMaturite();
        }

        // Tic-tac de l'usure, de plus en plus aigu avec la maturité.
        if (this.f_19797_ % 30 == 0 && maturite() > 0.35F && this.m_9236_() instanceof ServerLevel monde) {
            // This runs every 30 ticks once maturity exceeds 0.35; pitch rises from about 0.945 at
            // that point to 1.4 at full maturity.
            monde.m_5594_(null, this.m_20183_(), VoileSounds.FLEAU_SABLIER.get(), SoundSource.HOSTILE,
                    0.7F, 0.7F + maturite() * 0.7F);
        }
    }

    /** Dérive vitesse et frappe de la maturité. */
    private void appliqueMaturite() {
        // t is read once so both attributes use the same ratio; each base value is set by linear
        // interpolation, and missing attribute instances are skipped.
        float t = maturite();
        AttributeInstance vitesse = this.m_21051_(Attributes.f_22279_);
        AttributeInstance frappe = this.m_21051_(Attributes.f_22281_);
        // Example: t = 0.5 gives 0.16 + 0.26 * 0.5 = 0.29.
        if (vitesse != null) vitesse.m_22100_(VITESSE_BASSE + (VITESSE_HAUTE - VITESSE_BASSE) * t);
        if (frappe != null) frappe.m_22100_(FRAPPE_BASSE + (FRAPPE_HAUTE - FRAPPE_BASSE) * t);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Stores the raw counter, not the ratio, so the load side can clamp it to integer steps.
        tag.m_128405_("Muri", this.f_19804_.m_135370_(MURI));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Clamping keeps an out-of-range saved value inside 0..PLEIN.
        this.f_19804_.m_135381_(MURI, Math.max(0, Math.min(PLEIN, tag.m_128451_("Muri"))));
        // Re-derives speed and attack from the restored counter so they agree with it.
        appliqueMaturite();
    }

    /** À sa mort mûr : l'usure s'abat sur les êtres proches (hors joueurs). */
    @Override
    public void m_6667_(DamageSource source) {
        // Strictly above half, meaning a counter above 400; at exactly 400 nothing happens.
        if (this.m_9236_() instanceof ServerLevel monde && maturite() > 0.5F) {
            for (LivingEntity voisin : monde.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82400_(7.0D),
                    e -> e != this && e.m_6084_() && !(e instanceof Player))) {
                // Duration scales with maturity, for example 80 ticks at 0.8, and the amplifier is
                // 2.
                voisin.m_7292_(new MobEffectInstance(MobEffects.f_19597_, (int) (100 * maturite()), 2, false, true));
            }
            Fx.shockwave(monde, this.m_20182_(), SABLE, 6.0F);
            monde.m_5594_(null, this.m_20183_(), VoileSounds.FLEAU_SABLIER.get(), SoundSource.HOSTILE,
                    1.4F, 0.55F); // grave
        }
        // Called last in every case, so the wave runs before the inherited death handling.
        super.m_6667_(source);
    }

    @Override protected SoundEvent m_7515_() { return VoileSounds.FLEAU_SABLIER.get(); }
    @Override protected SoundEvent m_5592_() { return VoileSounds.FLEAU_SABLIER.get(); }
}
