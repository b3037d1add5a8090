/*
 * Defines a grade 2 monster that blocks cursed-energy regeneration for players within 16 blocks
 * and outlines that radius with dust. On the server, each update checks the tick counter. Every
 * LOCK_INTERVAL ticks smother() raises the regen lock of nearby players and syncs it to their
 * client through VoileNetwork. Every RING_INTERVAL ticks drawEdge() draws the ring. The static
 * mourns() lets event handlers ask whether any living Deuil is in range of an entity, which is how
 * healing gets reduced from outside this class.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.network.VoileNetwork;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Le Deuil — malédiction de grade 2. Dans un rayon de 16 blocs, il bloque la régénération
 * d'énergie maudite des joueurs et réduit de moitié les soins alentour (voir {@link CurseHooks}).
 */
public class Deuil extends Curse {

    /** Fraction des soins conservée dans son rayon. */
    public static final float HEAL_FACTOR = 0.5f;
    /**
     * Used for both the box expansion and the squared-distance filter: the box gives a first cut,
     * and the distance check turns it into a true 16-block sphere.
     */
    private static final double RADIUS = 16.0;
    private static final int RING_INTERVAL = 20;
    /**
     * Must stay below REGEN_LOCK so that the lock is renewed before the previous value can run
     * out.
     */
    private static final int LOCK_INTERVAL = 20;
    /** Assez longtemps pour ne jamais s'éteindre entre deux rafraîchissements. */
    private static final int REGEN_LOCK = 45;
    private static final Vector3f CREPE = new Vector3f(0.16f, 0.14f, 0.20f);

    public Deuil(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 45;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 120.0)
            .m_22268_(Attributes.f_22279_, 0.16)
            .m_22268_(Attributes.f_22281_, 0.0)
            .m_22268_(Attributes.f_22284_, 10.0)
            .m_22268_(Attributes.f_22278_, 0.5)
            .m_22268_(Attributes.f_22277_, 32.0);
    }

    /** Vrai si une entité a un Deuil vivant à portée (toujours faux côté client). */
    public static boolean mourns(LivingEntity entity) {
        // A client-side level always yields false, so callers on the client never scale anything.
        if (entity.m_9236_().f_46443_) {
            return false;
        }
        // True if at least one Deuil in the box around the entity is alive and its squared
        // distance is strictly below 256, which avoids a square root.
        return !entity.m_9236_().m_6443_(Deuil.class, entity.m_20191_().m_82400_(RADIUS),
            mourner -> mourner.m_6084_() && mourner.m_20280_(entity) < RADIUS * RADIUS).isEmpty();
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence: floating first, then closing in on a target within 32.
        // Target selection retaliates against an attacker before picking the nearest player.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MoveTowardsTargetGoal(this, 1.0, 32.0f));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0f));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() { return 2; }

    @Override
    protected Vector3f auraColor() { return CREPE; }

    @Override
    protected int auraInterval() { return 6; }

    @Override
    protected float auraSize() { return 1.6f; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Both jobs share the entity's tick counter, so with both intervals at 20 they fire on the
        // same updates, and changing one constant moves only its own job.
        if (this.f_19797_ % LOCK_INTERVAL == 0) {
            smother();
        }
        if (this.f_19797_ % RING_INTERVAL == 0) {
            drawEdge((ServerLevel) this.m_9236_());
        }
    }

    private void smother() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Players failing m_6084_, or passing m_5833_ or m_7500_, are skipped, and the same
        // squared 16-block test as mourns() applies.
        List<Player> nearby = level.m_6443_(Player.class, this.m_20191_().m_82400_(RADIUS),
            player -> player.m_6084_() && !player.m_5833_() && !player.m_7500_() && player.m_20280_(this) < RADIUS * RADIUS);
        for (Player player : nearby) {
            ICursedEnergy energy = VoileCapabilities.of(player).orElse(null);
            // A player without the capability is skipped instead of stopping the loop.
            if (energy == null) {
                continue;
            }
            // max keeps a longer lock set elsewhere from being shortened: a current lock of 60
            // stays 60, while 10 is raised to 45.
            energy.setRegenLock(Math.max(energy.getRegenLock(), REGEN_LOCK));
            // Only server players can be sent the new value, and the sync keeps their client's
            // view of the lock current.
            if (player instanceof ServerPlayer serverPlayer) {
                VoileNetwork.syncTo(serverPlayer, energy);
            }
        }
    }

    private void drawEdge(ServerLevel level) {
        // 48 points spaced 2π/48 apart (7.5 degrees) trace a full circle at RADIUS around the
        // entity, 0.2 above its y.
        int points = 48;
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            double x = this.m_20185_() + Math.cos(angle) * RADIUS;
            double z = this.m_20189_() + Math.sin(angle) * RADIUS;
            level.m_8767_(new DustParticleOptions(CREPE, 1.5f), x, this.m_20186_() + 0.2, z, 1, 0, 0.3, 0, 0);
        }
    }

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12395_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12404_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12404_; }
}
