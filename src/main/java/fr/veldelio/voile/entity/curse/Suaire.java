package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * SUAIRE — LE LINCEUL MOBILE (Grade 2, le piège d'attention).
 * Il ne bouge QUE hors du champ de vision du joueur : GÈLE s'il t'observe,
 * RAMPE dès que tu détournes les yeux. C'est un duel d'attention plus qu'un
 * duel d'épée.
 *
 * Implémentation : il reste figé tant qu'un joueur le regarde (dot ≥ 0.5,
 * cône large) et qu'aucun mur ne le masque.
 */
public class Suaire extends Curse {

    private static final EntityDataAccessor<Boolean> WATCHED =
            SynchedEntityData.m_135353_(Suaire.class, EntityDataSerializers.f_135035_);

    private static final double WATCH_RANGE = 48.0D;
    /** dot(direction vers le Suaire, regard du joueur) à partir duquel il est "vu". */
    private static final double FIELD_OF_VIEW = 0.5D;

    private static final Vector3f SHROUD = new Vector3f(0.88F, 0.86F, 0.80F);

    public Suaire(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 45;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 90.0D)
                .m_22268_(Attributes.f_22279_, 0.42D)
                .m_22268_(Attributes.f_22281_, 11.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22278_, 0.6D)
                .m_22268_(Attributes.f_22277_, WATCH_RANGE);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(WATCHED, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public int grade() { return 2; }

    @Override protected Vector3f auraColor() { return SHROUD; }

    /** L'aura ne se diffuse que s'il rampe. */
    @Override
    protected void aura() {
        if (!isWatched()) super.aura();
    }

    public boolean isWatched() {
        return this.f_19804_.m_135370_(WATCHED);
    }

    /** Ne peut attaquer que s'il rampe : figé = inoffensif (tu PEUX courir sous ses yeux). */
    @Override
    public boolean m_6779_(LivingEntity target) {
        // While watched it cannot take or keep a target, so a frozen Suaire never strikes.
        return !isWatched() && super.m_6779_(target);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;

        // Checked every server tick. The synced flag is written only when it changes.
        boolean watched = observed();
        if (watched != isWatched()) this.f_19804_.m_135381_(WATCHED, watched);
        if (!watched) return; // libre : la navigation le rapproche seule

        // Figé sur place : ancré au sol, aucune montée (il peut encore retomber).
        this.m_21573_().m_26573_();
        // Horizontal motion is zeroed and only a downward vertical component is kept. It can still
        // fall, but never jumps or climbs while watched.
        this.m_20334_(0, Math.min(0, this.m_20184_().f_82480_), 0);
        // Speed and the movement inputs are zeroed as well, so the move controls cannot nudge it.
        this.m_7910_(0.0F);
        this.f_20900_ = 0.0F;
        this.f_20902_ = 0.0F;
    }

    /** Un joueur le voit-il ? */
    private boolean observed() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        Vec3 centre = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
        List<Player> watchers = level.m_6443_(Player.class,
                this.m_20191_().m_82400_(WATCH_RANGE), p -> p.m_6084_() && !p.m_5833_());
        for (Player player : watchers) {
            Vec3 toMe = centre.m_82546_(player.m_146892_()).m_82541_();
            // Both vectors are unit length, so 0.5 means within about 60 degrees of the player's
            // look. The line-of-sight test comes second, so a wall-hidden Suaire counts as unseen.
            if (toMe.m_82526_(player.m_20154_()) >= FIELD_OF_VIEW
                    && player.m_142582_(this)) {
                return true;
            }
        }
        return false;
    }

    /** Muet quand on l'observe — le silence est la menace. */
    @Override
    protected net.minecraft.sounds.SoundEvent m_7515_() {
        return isWatched() ? null : SoundEvents.f_12591_;
    }

    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12639_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12639_; }
}
