package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.fx.Fx;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.sound.VoileSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
 * Le <b>Vitrail</b> — fléau de grade 2, fait de verre. Les coups portés à distance (flèches,
 * objets lancés, projectiles) le blessent pleinement ; les autres coups ne passent qu'en faible
 * partie et renvoient des éclats à l'attaquant.
 */
public class Vitrail extends Curse {
    /** Part des dégâts non distants qui traverse le verre. */
    private static final float PART_ARME = 0.125F;
    /** Fraction du coup non distant renvoyée à l'attaquant. */
    private static final float RETOUR = 0.5F;
    private static final Vector3f VERRE = new Vector3f(0.72F, 0.8F, 0.92F);

    public Vitrail(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 26;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 46.0)
                .m_22268_(Attributes.f_22279_, 0.2)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22277_, 20.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 0.9, false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() {
        return 2;
    }

    @Override
    protected Vector3f auraColor() {
        return VERRE;
    }

    @Override
    protected int auraInterval() {
        return 4;
    }

    /**
     * L'énigme du Vitrail : <i>frapper de loin fait mal, frapper de près renvoie des éclats</i>.
     * Une flèche, un objet lancé ou un projectile passent entiers ; tout autre coup n'en laisse
     * passer qu'une faible part et blesse l'attaquant en retour.
     */
    @Override
    public boolean m_6469_(DamageSource source, float montant) {
        // Only these two damage types and this tag count as ranged. Every other source takes the
        // reduced path below.
        boolean technique = source.m_276093_(DamageTypes.f_268530_) || source.m_276093_(DamageTypes.f_268515_)
                || source.m_269533_(DamageTypeTags.f_268490_);
        if (technique) {
            if (this.m_9236_() instanceof ServerLevel monde) {
                monde.m_5594_(null, this.m_20183_(), VoileSounds.FLEAU_VITRAIL.get(),
                        SoundSource.HOSTILE, 1.2F, 1.4F);
                Fx.shards(monde, this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0), VERRE, 1.6F);
            }
            return super.m_6469_(source, montant);
        }
        // coup non distant : le verre n'en laisse passer qu'une part et renvoie des éclats à l'attaquant
        boolean passe = super.m_6469_(source, montant * PART_ARME);
        // Shards are returned only if the reduced hit was actually taken, the source has a living
        // causing entity, and the code runs on the server.
        if (passe && source.m_7639_() instanceof LivingEntity agresseur
                && this.m_9236_() instanceof ServerLevel monde) {
            // The returned half is based on the unreduced amount. A hit of 8 costs the Vitrail 1
            // and the attacker 4.
            agresseur.m_6469_(monde.m_269111_().m_269374_(this), montant * RETOUR);
            Fx.impact(monde, agresseur.m_20182_().m_82520_(0, agresseur.m_20206_() * 0.6, 0), VERRE, 1.2F);
            monde.m_5594_(null, this.m_20183_(), VoileSounds.FLEAU_VITRAIL.get(),
                    SoundSource.HOSTILE, 0.9F, 0.7F);
        }
        // Reports whether the reduced hit was taken, not whether any shards were returned.
        return passe;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The advancement requires a server player as the killer and the kill made with one of the
        // two damage types. The tag accepted in the damage method does not count here.
        if (source.m_7639_() instanceof ServerPlayer tueur
                && (source.m_276093_(DamageTypes.f_268530_) || source.m_276093_(DamageTypes.f_268515_))) {
            VoileAdvancements.award(tueur, "vitrail");
        }
        super.m_6667_(source);
    }

    @Override
    protected SoundEvent m_7515_() {
        return VoileSounds.FLEAU_VITRAIL.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return VoileSounds.FLEAU_VITRAIL.get();
    }
}
