/*
 * Implements a fragile curse that steals progress fragments from players it hits and holds them in
 * a synced LOOT counter. The hit method moves fragments from the player's progress into LOOT and
 * pushes the new progress to that player; the death method pays twice the counter to a player
 * killer. LOOT is saved under "Loot" and reloaded. While it is positive the avoid goal makes the
 * curse flee players, its aura turns gold, and damage from a living source clears its target.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * The gleaner steals fragments: each hit on a player tears up to {@link #STEAL} fragments out of
 * his progress, as long as it carries fewer than {@link #MAX_LOOT}. While carrying loot it flees
 * players and its aura turns gold.
 * <p>
 * Killing it gives the killer twice what it was carrying.
 */
public class Glaneur extends Curse {

    /**
     * Kept in synced entity data rather than a plain field, so the count set on the server also
     * reaches the client.
     */
    private static final EntityDataAccessor<Integer> LOOT =
            SynchedEntityData.m_135353_(Glaneur.class, EntityDataSerializers.f_135028_);

    private static final int STEAL = 15;
    private static final int MAX_LOOT = 90;
    private static final Vector3f GOLD = new Vector3f(0.83f, 0.66f, 0.24f);

    public Glaneur(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 16.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22277_, 22.0D);
    }

    @Override
    public int grade() {
        return 4;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registered with 0, so a new gleaner carries nothing.
        f_19804_.m_135372_(LOOT, 0);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // The avoid predicate ignores its argument and checks only carrying(), so fleeing switches
        // on with the first stolen fragment.
        f_21345_.m_25352_(1, new AvoidEntityGoal<>(this, Player.class,
                entity -> carrying() > 0, 12.0f, 1.35D, 1.55D, e -> true));
        f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.15D, true));
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public int carrying() {
        return f_19804_.m_135370_(LOOT);
    }

    /** Carried load as a 0..1 fraction. */
    public float loadRatio() {
        // The clamp matters because the cap is checked before a theft, not after: at 80, a
        // 15-fragment theft brings the count to 95, and 95 / 90 is clamped to 1.
        return Math.min(1.0f, carrying() / (float) MAX_LOOT);
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        // Only a landed hit, on the server, against a ServerPlayer can steal.
        if (hit && !m_9236_().f_46443_ && target instanceof ServerPlayer player) {
            // At or above 90 nothing more is taken, but the last theft is not trimmed, so the
            // count can end up to 14 above 90 (89 + 15 = 104).
            if (carrying() >= MAX_LOOT) {
                return hit;
            }
            VoileCapabilities.progressOf(player).ifPresent(progress -> {
                if (progress.getFragments() <= 0) {
                    return;
                }
                // A player holding fewer than STEAL loses all of them: 8 fragments means 8 taken,
                // leaving 0.
                int taken = Math.min(STEAL, progress.getFragments());
                progress.setFragments(progress.getFragments() - taken);
                f_19804_.m_135381_(LOOT, carrying() + taken);
                // Sent after the change so the player's own copy shows the reduced count.
                VoileNetwork.toPlayer(player, new PacketSyncProgress(progress));
                player.m_5661_(
                        Component.m_237110_("voile.curse.glaneur.stolen", taken)
                                .m_130940_(ChatFormatting.RED), true);
                m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12019_,
                        SoundSource.HOSTILE, 1.0f, 0.6f);
            });
        }
        return hit;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Loot is paid out only when the killing source traces back to a ServerPlayer; any other
        // death loses it.
        if (!m_9236_().f_46443_ && carrying() > 0 && source.m_7639_() instanceof ServerPlayer killer) {
            VoileCapabilities.progressOf(killer).ifPresent(progress -> {
                // Carrying 30 pays 60; read before the super call below.
                int given = carrying() * 2; // the soul pays back double what it stole
                progress.addFragments(given);
                VoileNetwork.toPlayer(killer, new PacketSyncProgress(progress));
                killer.m_5661_(
                        Component.m_237110_("voile.curse.glaneur.recovered", given)
                                .m_130940_(ChatFormatting.GOLD), true);
            });
        }
        super.m_6667_(source);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Loot", carrying());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without "Loot" reads as 0, so such a gleaner loads empty.
        f_19804_.m_135381_(LOOT, tag.m_128451_("Loot"));
    }

    @Override
    protected Vector3f auraColor() {
        return carrying() > 0 ? GOLD : super.auraColor();
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12019_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12018_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11871_;
    }

    @Override
    public boolean m_6063_() {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        // Only damage traced to a living entity, and only while loaded; together with the avoid
        // goal this turns a gleaner with loot from fighting to fleeing.
        if (hurt && source.m_7639_() instanceof LivingEntity && carrying() > 0) {
            m_6710_(null); // drops its target when hit while carrying loot
        }
        return hurt;
    }
}
