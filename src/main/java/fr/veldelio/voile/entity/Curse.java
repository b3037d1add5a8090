package fr.veldelio.voile.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Une Vieille Voix : la classe de base de toutes les entrailles du Voile.
 * - grade() définit le grade (4 commun → 1 boss).
 * - aura() émet des particules colorées par le venin du Voile → les Entrailles
 * se repèrent à l'œil.
 * - voileXp() est l'héritage pour chaque curse qui tombe.
 */
public abstract class Curse extends Monster {

    //  le venin du Voile : rouge sombre qui suinte
    protected static final Vector3f CURSE = new Vector3f(0.23f, 0.04f, 0.16f);
    // et l'os qui l'enveloppe
    protected static final Vector3f BONE = new Vector3f(0.93f, 0.9f, 0.84f);

    protected Curse(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 3;
    }

    /** Grade 1 (plus rare, plus dur) à 4 (le plus commun). */
    public abstract int grade();

    /** L'héritage versé selon le grade de la curse. */
    public int voileXp() {
        // Grades 1 to 3 have their own reward, and any other value, 4 included, falls to 5.
        return switch (grade()) {
            case 1 -> 200;
            case 2 -> 50;
            case 3 -> 15;
            default -> 5;
        };
    }

    /** Vrai si le dernier coup paye directement le tueur. */
    public boolean paysKillerDirectly() { return true; }

    /** Vrai seulement pour les Anciennes Voix. */
    public boolean isBoss() { return false; }

    /** Couleur de l'aura. */
    protected Vector3f auraColor() { return CURSE; }

    /** Période en ticks entre deux salves. */
    protected int auraInterval() { return 7; }

    /** Taille des particules. */
    protected float auraSize() { return 1.0f; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // auraInterval() must never return 0, or the modulo throws. With the default 7, a burst
        // comes on every seventh value of f_19797_. This test must stay ahead of aura(), which
        // casts the level to ServerLevel.
        if (!this.m_9236_().f_46443_ && this.f_19797_ % auraInterval() == 0) {
            aura();
        }
    }

    /** Un filet du venin du Voile suinte de chaque Entraille, côté serveur ;
     * la couleur, la taille et la cadence varient par créature. */
    protected void aura() {
        ServerLevel server = (ServerLevel) this.m_9236_();
        // Two particles at zero speed, centred at 0.55 of m_20206_ with a spread scaled to the
        // body. For m_20206_ 2 and m_20205_ 0.6, the burst sits 1.1 above m_20186_ and spreads 0.7
        // vertically and 0.24 sideways.
        server.m_8767_(new DustParticleOptions(auraColor(), auraSize()),
                this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.55, this.m_20189_(),
                2, this.m_20205_() * 0.4, this.m_20206_() * 0.35,
                this.m_20205_() * 0.4, 0);
    }

    @Override
    public boolean m_21527_() {
        // pas de persistance forcée : elles peuvent disparaître
        return false;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12404_;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent m_5592_() {
        return SoundEvents.f_12404_;
    }

    @Override
    protected float m_6121_() {
        return 0.7f;
    }
}
