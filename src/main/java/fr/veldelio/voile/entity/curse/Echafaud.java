/*
 * Drives a melee curse that, on a fixed countdown, raises a short wall of temporary blocks beyond
 * its current target. The per-tick method counts `prochain` down, resets it to CHANTIER, then
 * requires a target within 24 blocks and a server level before calling batit. batit aims along the
 * line from the curse to the target and places up to ten blocks through CreationManager.poser. It
 * plays the sound and dust only when at least one placement reports success.
 */
package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.block.VoileBlocks;
import fr.veldelio.voile.creation.CreationManager;
import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.sound.VoileSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * FLÉAU BÂTISSEUR — Échafaud.
 *
 * <p>Tous les {@link #CHANTIER} ticks, il pose derrière une cible proche un arc de blocs
 * temporaires, sur deux de hauteur, qui lui coupe la retraite.</p>
 */
public class Echafaud extends Curse {

    /**
     * Reload value of the countdown after each attempt, so attempts are spaced 120 calls apart
     * whether or not a wall was actually raised.
     */
    private static final int CHANTIER = 120;
    private static final int TENUE = 300;
    private static final Vector3f BOIS = new Vector3f(0.62f, 0.50f, 0.34f);

    /**
     * Starts at 40 rather than CHANTIER, so the first attempt comes after 40 calls and every later
     * one after 120.
     */
    private int prochain = 40;

    public Echafaud(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 13;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.21D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 0.85D, false));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 20.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int grade() {
        return 3;
    }

    @Override
    protected Vector3f auraColor() {
        return BOIS;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_) {
            return;
        }
        // Pre-decrement: starting from 40, this check first fails on the 40th call, when the value
        // reaches 0.
        if (--prochain > 0) {
            return;
        }
        // Reset before the target checks, so a missing or distant target still costs a full cycle
        // instead of a retry on the next call.
        prochain = CHANTIER;

        LivingEntity cible = m_5448_();
        if (cible == null || !(m_9236_() instanceof ServerLevel monde)) {
            return;
        }
        // On ne bâtit que si la cible est à moins de 24 blocs.
        if (m_20280_(cible) > 24 * 24) {
            return;
        }
        batit(monde, cible);
    }

    /**
     * Pose un arc de blocs à trois blocs derrière la cible, dans le sens où elle s'éloigne de lui.
     */
    private void batit(ServerLevel monde, LivingEntity cible) {
        // Vector from the curse to the target; extending it past the target puts the arc on the
        // target's far side, away from the curse.
        Vec3 direction = cible.m_20182_().m_82546_(m_20182_());
        // A near-zero length means both stand at the same point, where normalising gives no usable
        // heading, so nothing is built.
        if (direction.m_82556_() < 0.0001) {
            return;
        }
        direction = direction.m_82541_();
        // Angle de fuite de la cible ; l'arc s'ouvre de part et d'autre de cet angle.
        double yaw = Math.atan2(direction.f_82481_, direction.f_82479_);

        BlockState matiere = VoileBlocks.MATIERE_CREEE.get().m_49966_();
        BlockPos centre = cible.m_20183_();
        int poses = 0;
        // Five headings 0.34 rad apart span yaw ±0.68 rad, each turned into a block offset at
        // radius 3. With yaw 0, d=0 gives (3,0); d=1 gives round(2.83)=3 and round(1.00)=1, so
        // (3,1); d=2 gives round(2.33)=2 and round(1.89)=2, so (2,2). The negative steps mirror
        // these in z.
        for (int d = -2; d <= 2; d++) {
            double angle = yaw + d * 0.34;
            int dx = (int) Math.round(Math.cos(angle) * 3.0);
            int dz = (int) Math.round(Math.sin(angle) * 3.0);
            // Two layers per column, from the target's own block level upward, so one cast makes
            // at most ten placement calls.
            for (int hauteur = 0; hauteur < 2; hauteur++) {
                BlockPos cible2 = centre.m_7918_(dx, hauteur, dz);
                // 0x9C8055 : teinte bois des blocs et de la poussière
                if (CreationManager.poser(monde, cible2, matiere, TENUE, 10256469)) {
                    poses++;
                }
            }
        }
        // Sound and dust mark only a wall that at least partly stood; a cast whose placements all
        // failed stays silent.
        if (poses > 0) {
            monde.m_5594_(null, m_20183_(), VoileSounds.FLEAU_ECHAFAUD.get(),
                    SoundSource.HOSTILE, 1.1f, 1.0f);
            // Dust goes three blocks along the normalised direction from the target's position,
            // near the middle of the arc.
            CreationManager.poussiere(monde, cible.m_20182_().m_82549_(direction.m_82490_(3.0)), 10256469);
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return VoileSounds.FLEAU_ECHAFAUD.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return VoileSounds.FLEAU_ECHAFAUD.get();
    }
}
