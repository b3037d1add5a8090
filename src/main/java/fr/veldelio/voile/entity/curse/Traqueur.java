package fr.veldelio.voile.entity.curse;

import fr.veldelio.voile.entity.Curse;
import fr.veldelio.voile.worldevent.EventUtil;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import org.joml.Vector3f;

/**
 * TRAQUEUR — LE PRÉDATEUR (Grade 3).
 * Choisit sa proie (un joueur, à défaut le plus proche) et la pourchasse sans
 * relâche. Bondit derrière elle quand elle s'éloigne trop. Il pépie quand il
 * approche — la menace se SENT avant de se voir.
 *
 * S'efface si sa proie disparaît ou à la fin de sa durée de vie ; tué, il
 * récompense sa proie.
 */
public class Traqueur extends Curse {

    private static final Vector3f HUNTER = new Vector3f(0.42F, 0.05F, 0.07F);

    private UUID preyId;
    /** Temporisation du bond de fermeture. */
    private int leapCooldown;
    /** Durée de vie en ticks ; négatif = éternel. */
    private int lifetime = -1;

    public Traqueur(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 25;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 70.0D)
                .m_22268_(Attributes.f_22279_, 0.33D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22284_, 6.0D)
                .m_22268_(Attributes.f_22278_, 0.6D)
                .m_22268_(Attributes.f_22277_, 128.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.15D, true));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override public int grade() { return 3; }

    @Override protected Vector3f auraColor() { return HUNTER; }

    @Override
    protected int auraInterval() { return 4; }

    public void setPrey(Player prey) {
        // The UUID is kept so the prey survives save and reload. The Player object itself is not
        // stored.
        this.preyId = prey.m_20148_();
        this.m_6710_(prey);
    }

    /** Durée de vie limitée (ticks). */
    public void setLifetime(int ticks) {
        this.lifetime = ticks;
    }

    private Player prey() {
        return preyId == null ? null : this.m_9236_().m_46003_(preyId);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;

        // Fin de traque limitée : il s'efface.
        if (lifetime > 0 && --lifetime == 0) {
            vanish();
            return;
        }

        if (leapCooldown > 0) leapCooldown--;

        // With no prey, it takes the nearest player within 64 blocks and ends this tick. The chase
        // starts on the next tick.
        if (preyId == null) {
            Player nearest = this.m_9236_().m_45930_(this, 64.0D);
            if (nearest != null) setPrey(nearest);
            return;
        }

        Player prey = prey();
        // The prey lookup searches only this level. An offline prey, or one in another dimension,
        // also makes it vanish.
        if (prey == null || !prey.m_6084_() || prey.m_5833_() || prey.m_7500_()) {
            vanish(); // proie absente, morte, spectatrice ou créative : il s'efface
            return;
        }
        if (this.m_5448_() != prey) this.m_6710_(prey);

        double distance = this.m_20270_(prey);
        // Trop loin : bond pour refermer l'écart.
        if (distance > 40.0D && leapCooldown <= 0) leapTo(prey);

        // Pépiement de traque : grave quand il est loin, plus aigu à l'approche.
        if (this.f_19797_ % 40 == 0 && distance < 48.0D) {
            // Pitch goes from 0.5 at 48 blocks to 0.9 when adjacent. Example: 24 blocks gives 0.7.
            float pitch = (float) (0.5 + Math.max(0.0, (48.0 - distance) / 48.0) * 0.4);
            ((ServerLevel) this.m_9236_()).m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_215762_, SoundSource.HOSTILE, 1.6F, pitch);
        }
    }

    /** Bond de surprise : ~18 blocs en arrière de la proie, à la surface. */
    private void leapTo(Player prey) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        double face = prey.m_146908_() * Math.PI / 180.0;
        // At yaw 0 the prey faces +z, so the landing point lies 18 blocks toward -z. For any yaw,
        // the offset is the negated forward vector times 18.
        double x = prey.m_20185_() - Math.sin(face) * -18.0; // derrière
        double z = prey.m_20189_() + Math.cos(face) * -18.0;
        // The heightmap ignores leaves, so it lands on the top solid or liquid surface rather than
        // in a canopy.
        BlockPos landing = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos((int) x, 0, (int) z));
        // Smoke is drawn before the move and the second burst after it, so each one reads the
        // matching position.
        level.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), 30, 0.4, 0.8, 0.4, 0.05);
        // Centres it on the landing block.
        this.m_6021_(landing.m_123341_() + 0.5, landing.m_123342_(), landing.m_123343_() + 0.5);
        level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), 40, 0.5, 1.0, 0.5, 0.06);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_215769_, SoundSource.HOSTILE, 1.4F, 0.7F);
        leapCooldown = 120;
    }

    private void vanish() {
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), 40, 0.5, 1.0, 0.5, 0.08);
        }
        this.m_146870_();
    }

    /** Aucun dégât de chute. */
    @Override
    public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceSquared) {
        // It never despawns by distance, whatever the range to players.
        return false; // ne disparaît jamais par éloignement
    }

    /** Sa mort récompense sa proie. */
    @Override
    public void m_6667_(DamageSource cause) {
        // The reward goes to the prey whoever landed the kill, but only if the prey is a server
        // player in this level.
        if (!this.m_9236_().f_46443_ && prey() instanceof ServerPlayer hunter) {
            EventUtil.reward(hunter, 180, 600);
        }
        super.m_6667_(cause);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (preyId != null) tag.m_128362_("Prey", preyId);
        tag.m_128405_("Lifetime", lifetime);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Prey")) preyId = tag.m_128342_("Prey");
        // An absent tag restores -1 (eternal), not 0.
        lifetime = tag.m_128441_("Lifetime") ? tag.m_128451_("Lifetime") : -1;
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Only players can be targets, so HurtByTargetGoal never turns it against other mobs.
        return target instanceof Player && super.m_6779_(target);
    }

}
