/*
 * Builds a monster that mirrors a given player and then hunts that player. copy() is meant to be
 * called after creation. It records the player's UUID and takes the name, equipment, health,
 * attack value and a level-based armour value. After that, the server side of each update
 * re-targets that player whenever no target is set. An optional countdown set by setLifetime
 * removes the entity with a particle burst. m_6779_ accepts only players, killing the double pays
 * the killer, and the UUID and remaining lifetime are written to and read back from the tag.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.worldevent.EventUtil;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Le Doppelganger — double d'un joueur. Il en copie le nom, l'équipement et les
 * caractéristiques, puis le prend pour cible. Le vaincre rapporte une récompense ;
 * si une durée de vie est fixée, il disparaît à son terme.
 */
public class Doppelganger extends Curse {

    private static final Vector3f MIRROR = new Vector3f(0.08f, 0.08f, 0.12f);

    /** UUID du joueur copié. */
    private UUID originalId;
    /**
     * A value of -1 means no expiry, and any value of zero or less keeps m_8107_ from counting
     * down.
     */
    private int lifetime = -1;

    public Doppelganger(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 40;
        this.m_21530_();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_21409_(slot, 0.0f); // l'équipement copié n'est jamais lâché
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 20.0)
            .m_22268_(Attributes.f_22279_, 0.30)
            .m_22268_(Attributes.f_22281_, 3.0)
            .m_22268_(Attributes.f_22284_, 0.0)
            .m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override
    public int grade() { return 2; }

    @Override
    protected Vector3f auraColor() { return MIRROR; }

    /** Recopie le joueur : nom, équipement, santé, attaque, et armure selon son niveau. */
    public void copy(Player original) {
        this.originalId = original.m_20148_();
        // The name is taken from the player and styled DARK_GRAY, so the double reads as the
        // player's grey copy.
        this.m_6593_(original.m_7755_().m_6881_().m_130940_(ChatFormatting.DARK_GRAY));
        // Le nom reste toujours affiché.
        this.m_20340_(true);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_8061_(slot, original.m_6844_(slot).m_41777_());
        }
        // The double starts from the player's m_21233_ value: the attribute base is set first,
        // then the current health.
        double health = original.m_21233_();
        this.m_21051_(Attributes.f_22276_).m_22100_(health);
        this.m_21153_((float) health);
        double melee = original.m_21133_(Attributes.f_22281_);
        this.m_21051_(Attributes.f_22281_).m_22100_(melee);
        // Armour is replaced only when the progress capability exists: level 10 gives 2 + 10 * 0.2
        // = 4, and otherwise the 0 from createAttributes stays.
        IVoileProgress progress = VoileCapabilities.progressOf(original).orElse(null);
        if (progress != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(2.0 + progress.getLevel() * 0.2);
        }
    }

    public void setLifetime(int lifetime) { this.lifetime = lifetime; }

    public UUID originalId() { return originalId; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // With pre-decrement, a lifetime of 100 removes the entity on the 100th server update
        // after it was set, while -1 or 0 fails the first test and never counts.
        if (this.lifetime > 0 && --this.lifetime == 0) {
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 40, 0.4, 0.9, 0.4, 0.05);
            this.m_146870_();
            return;
        }
        // The target is looked up only when none is set, so an attacker picked by HurtByTargetGoal
        // keeps the double's attention. The original is found by UUID in this level only and is
        // skipped when it fails m_6084_ or passes m_7500_.
        if (this.m_5448_() == null && this.originalId != null) {
            Player original = this.m_9236_().m_46003_(originalId);
            if (original != null && original.m_6084_() && !original.m_7500_()) {
                this.m_6710_(original);
            }
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The sound, the reward and the chat message go only to a server player credited by the
        // damage source, and super always runs after them.
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer killer) {
            ((ServerLevel) this.m_9236_()).m_5594_(null, this.m_20183_(), SoundEvents.f_11897_, SoundSource.HOSTILE, 1.2f, 0.7f);
            EventUtil.reward(killer, 220, 900);
            killer.m_213846_(Component.m_237115_("voile.event.doppelganger.beaten").m_130940_(ChatFormatting.DARK_PURPLE));
        }
        super.m_6667_(source);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Any non-player is refused, so callers of this check never get a mob as a valid target,
        // while players still go through the parent's checks.
        if (target instanceof Player) {
            return super.m_6779_(target);
        }
        return false;
    }

    /**
     * Returns false whatever the distance.
     */
    @Override
    public boolean m_6785_(double distance) { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Original is written only when set, and m_7378_ mirrors this with a key test, so a double
        // never given copy() loads with a null UUID and no automatic target.
        if (this.originalId != null) {
            tag.m_128362_("Original", this.originalId);
        }
        tag.m_128405_("Lifetime", this.lifetime);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Original")) {
            this.originalId = tag.m_128342_("Original");
        }
        // A tag without the Lifetime key falls back to -1, so the loaded double has no expiry.
        this.lifetime = tag.m_128441_("Lifetime") ? tag.m_128451_("Lifetime") : -1;
    }
}
