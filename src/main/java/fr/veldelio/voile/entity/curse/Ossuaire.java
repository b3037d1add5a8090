/*
 * A slow, armoured curse that alternates between closed and open on a fixed 160-tick cycle. On the
 * server, the per-tick override derives the state from the tick counter and writes it to the
 * synced OPEN flag. Aura colour and rate on both sides read that flag. The damage override also
 * reads it: when open, incoming damage is multiplied by 1.6; when closed, 35% of accepted melee
 * damage is sent back to the attacker. Sound and particles play only on the tick the state
 * changes.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
 * L'Ossuaire reste clos la plus grande partie d'un cycle et ne s'ouvre qu'à
 * la fin. Clos, il renvoie une part des coups de mêlée à l'attaquant ;
 * ouvert, il subit des dégâts majorés. La bascule se voit et s'entend
 * (particules + son).
 */
public class Ossuaire extends Curse {

    /**
     * Synced so the client can switch the aura's colour and rate with the state.
     */
    private static final EntityDataAccessor<Boolean> OPEN =
            SynchedEntityData.m_135353_(Ossuaire.class, EntityDataSerializers.f_135035_);

    /**
     * Ticks 120 to 159 of each 160-tick cycle are open; the other 120 are closed.
     */
    private static final int CYCLE = 160;
    private static final int WINDOW = 40;
    /**
     * A closed Ossuaire taking 10 melee damage sends 3.5 back.
     */
    private static final float REFLECT = 0.35F;
    /**
     * An open Ossuaire hit for 10 takes 16.
     */
    private static final float OPEN_MULT = 1.6F;

    private static final Vector3f BONE_DUST = new Vector3f(0.86F, 0.83F, 0.72F);
    private static final Vector3f CORE = new Vector3f(0.85F, 0.28F, 0.20F);

    public Ossuaire(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 18;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0)
                .m_22268_(Attributes.f_22279_, 0.18)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22284_, 14.0)
                .m_22268_(Attributes.f_22278_, 0.8)
                .m_22268_(Attributes.f_22277_, 20.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts closed; the first tick brings it in line with the cycle.
        this.f_19804_.m_135372_(OPEN, false);
    }

    @Override
    protected void m_8099_() {
        // lent, têtu : on vient à lui.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.5D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() {
        return 3;
    }

    @Override
    protected Vector3f auraColor() {
        // The core colour marks the open state, and bone dust the closed one.
        return isOpen() ? CORE : BONE_DUST;
    }

    @Override
    protected int auraInterval() {
        // The aura is denser while open (every 3) than while closed (every 14).
        return isOpen() ? 3 : 14;
    }

    public boolean isOpen() {
        return this.f_19804_.m_135370_(OPEN);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The client never computes the state; it only reads the synced flag.
        if (this.m_9236_().f_46443_) {
            return;
        }
        // For example, tick 280 gives 280 % 160 = 120 ≥ 120, which is open; tick 320 gives 0,
        // which is closed.
        boolean open = (this.f_19797_ % CYCLE) >= CYCLE - WINDOW;
        // Only a change writes the flag and plays effects, so each switch is heard once, not on
        // every tick.
        if (open != isOpen()) {
            this.f_19804_.m_135381_(OPEN, open);
            // This cast holds because the client side has already returned above.
            ServerLevel level = (ServerLevel) this.m_9236_();
            // le cri de bascule : son et particules, différents à l'ouverture et à la fermeture.
            level.m_5594_(null, m_20183_(),
                    open ? SoundEvents.f_11708_ : SoundEvents.f_11711_,
                    SoundSource.HOSTILE, 0.9F, open ? 0.7F : 1.1F);
            // Twenty dust particles at mid-height, coloured for the new state.
            level.m_8767_(new DustParticleOptions(open ? CORE : BONE_DUST, 1.6F),
                    m_20185_(), m_20186_() + m_20206_() * 0.5D, m_20189_(), 20, 0.5D, 0.5D, 0.5D, 0.02D);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) {
            // The client passes damage through without any multiplier or reflection.
            return super.m_6469_(source, amount);
        }
        if (isOpen()) {
            // When open there is no reflection, only the larger amount.
            return super.m_6469_(source, amount * OPEN_MULT); // ouvert : dégâts majorés
        }
        // fermé : renvoi d'une part du coup, en mêlée seulement (ni jet ni projectile).
        boolean melee = source.m_7640_() instanceof LivingEntity direct && direct == source.m_7639_()
                && !source.m_276093_(DamageTypes.f_268440_) && !source.m_269533_(DamageTypeTags.f_268490_);
        // Only damage that actually landed triggers reflection.
        boolean taken = super.m_6469_(source, amount);
        if (taken && melee && source.m_7639_() instanceof LivingEntity attacker) {
            // The reflected share is computed from the unmultiplied amount, with this entity as
            // the source of the new damage.
            attacker.m_6469_(m_269291_().m_269374_(this), amount * REFLECT);
            ((ServerLevel) this.m_9236_()).m_8767_(new DustParticleOptions(BONE_DUST, 1.0F),
                    attacker.m_20185_(), attacker.m_20186_() + attacker.m_20206_() * 0.6D, attacker.m_20189_(),
                    8, 0.3D, 0.3D, 0.3D, 0.02D);
        }
        return taken;
    }

    @Override
    protected SoundEvent m_5592_() {
        // Death, hurt and ambient each use their own sound, separate from the toggle sounds.
        return SoundEvents.f_11708_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11710_;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11712_;
    }
}
