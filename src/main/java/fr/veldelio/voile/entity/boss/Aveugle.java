/*
 * Hunts fighters by the noise they make. Each server AI step does three things in order. It drains
 * every fighter's cursed energy and switches off their flux. It scores each eligible fighter's
 * noise and targets the loudest one whose score reaches 0.8, remembering where that fighter stood.
 * When it has no target, it walks back to that remembered spot. The fight hook adds a glowing ring
 * pulse from phase 2 and caps its own speed value in phase 3. Defeat grants "ame/inversion" once
 * and refills every fighter's energy. The synced SENSING flag carries the listening result to the
 * client, which switches between the hunt and idle loops.
 */
package fr.veldelio.voile.entity.boss;

import fr.veldelio.voile.capability.ICursedEnergy;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Leveling;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * L'Aveugle.
 *
 * <p>Il chasse au son : il cible le combattant le plus bruyant, et s'il perd la trace,
 * il marche vers le dernier endroit où il l'a entendu. Tant qu'il vit, il étouffe
 * l'énergie maudite des combattants et coupe leur flux.</p>
 *
 * <p>Trois phases : dès la phase 2, une onde périodique fait briller les combattants ;
 * en phase 3, tout joueur compte comme plus bruyant et sa vitesse est plafonnée.</p>
 *
 * <p>Vaincu, il accorde la maîtrise « inversion » et rend toute leur énergie aux combattants.</p>
 */
public class Aveugle extends VoileBoss implements GeoEntity {

    /**
     * Synced boolean that listen writes every server step and isSensing reads, so the client-side
     * animation controller can tell when the boss hears someone.
     */
    private static final EntityDataAccessor<Boolean> SENSING =
            SynchedEntityData.m_135353_(Aveugle.class, EntityDataSerializers.f_135035_);

    /**
     * Dust colour shared by the echo line drawn in notice and the rings drawn in pulse.
     */
    private static final Vector3f ECHO = new Vector3f(0.62f, 0.62f, 0.70f);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.aveugle.idle");
    private static final RawAnimation HUNT = RawAnimation.begin().thenLoop("animation.aveugle.hunt");

    /**
     * One GeckoLib cache per boss instance, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Cadence de l'onde des battements (phase 2). */
    private int pulseTimer = 100;
    /** Depuis combien de temps il n'a plus d'oreille sur nous. */
    private int lostFor;
    /** Le dernier point que tu as trahi. */
    private net.minecraft.world.phys.Vec3 lastEcho;

    public Aveugle(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 300;
    }

    /**
     * Starts from the Monster defaults and overrides six attributes. The f_22279_ value of 0.26 is
     * the one fight later caps at 0.18 in phase 3.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 420.0D)
                .m_22268_(Attributes.f_22279_, 0.26D)  // il court, lui, pour rattraper votre bruit
                .m_22268_(Attributes.f_22281_, 12.0D)
                .m_22268_(Attributes.f_22284_, 12.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 48.0D);  // il a l'ouïe longue, s'il n'a rien d'autre
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // SENSING is registered here with a false default, before listen writes it or isSensing
        // reads it, so a fresh boss plays the idle loop.
        this.f_19804_.m_135372_(SENSING, false);
    }

    @Override
    protected void m_8099_() {
        // A lower priority number runs first, so floating beats the melee chase. The true flag
        // keeps the melee goal pursuing a target it cannot see, which suits a target picked by
        // sound.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.0D, true));
        // Retaliation is the only target goal. Every other target comes from listen calling
        // m_6710_.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    // ------------------------------------------------------------------
    // Identité
    // ------------------------------------------------------------------

    @Override public String bossKey() { return "aveugle"; }
    @Override public String nameKey() { return "voile.boss.aveugle"; }
    /**
     * Also bounds the pulse rings: radii 1, 3, … 21 all stay below 22.
     */
    public double arenaRadius() { return 22.0D; }
    public int phaseCount() { return 3; }
    public int fragmentsReward() { return 1400; }
    public int voileXp() { return 9000; }
    @Override protected BossEvent.BossBarColor barColor() { return BossEvent.BossBarColor.WHITE; }

    /**
     * Reads the synced flag, so client and server give the same answer; animate depends on it.
     */
    public boolean isSensing() { return this.f_19804_.m_135370_(SENSING); }

    // ------------------------------------------------------------------
    // Son et écho
    // ------------------------------------------------------------------

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The rest needs a ServerLevel for particles, sounds and capabilities, so a client-side
        // call stops here.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        // The order matters. smother runs first, so a fighter who still had energy is echoed this
        // step. listen may then set a new target before the null check decides whether to wander.
        smother(level);
        listen(level);

        // Il chasse sur votre bruit, pas sur vous : il va où vous avez fait du bruit.
        if (this.m_5448_() == null) wander(level);
    }

    /** Étouffe l'énergie maudite des combattants : celui à qui il en restait se trahit. */
    private void smother(ServerLevel level) {
        // Runs every step, so energy is forced back to zero and the regen lock renewed to 60 for
        // as long as the boss ticks.
        for (var player : fighters()) {
            if (player.m_7500_() || player.m_5833_()) continue;
            ICursedEnergy cap = VoileCapabilities.of(player).orElse(null);
            if (cap == null) continue;
            // The energy is read before it is zeroed. The echo and the message fire only for a
            // player who held more than 0.5, so an already drained player is not re-announced
            // every step.
            boolean had = cap.getEnergy() > 0.5F;
            cap.setEnergy(0);
            cap.setFluxActive(false);
            cap.setRegenLock(60);
            if (had) {
                notice(level, player, 1.0f);
                player.m_5661_(Component.m_237115_("voile.boss.aveugle.smothered")
                        .m_130940_(ChatFormatting.DARK_GRAY), true);
            }
            // Capability sync is throttled to steps where the player's own f_19797_ is a multiple
            // of 10, rather than sending a packet each step.
            if (player.f_19797_ % 10 == 0) VoileNetwork.syncTo(player, cap);
        }
    }

    /**
     * Keeps the fighter with the highest score. The comparison is strict, so ties go to whoever
     * comes first in fighters(), and a score of 0 never wins.
     */
    private void listen(ServerLevel level) {
        ServerPlayer loudest = null;
        float loudest_volume = 0;
        for (var player : fighters()) {
            if (player.m_7500_() || player.m_5833_() || !player.m_6084_()) continue;
            float volume = 0;
            if (player.m_20142_()) volume += 1.0f;
            if (player.f_20911_) volume += 0.8f;
            // Movement above 0.01 adds 0.4. A player who is only walking scores 0.4 and goes
            // unheard, but walking within 4 blocks scores 1.0 and is heard.
            if (!player.m_6047_() && player.m_20184_().m_165925_() > 0.01D) volume += 0.4f;
            if (this.m_20270_(player) < 4.0D) volume += 0.6f;
            // En phase 3, tout bruit compte davantage.
            if (phase() >= 3) volume += 0.5f;
            if (volume > loudest_volume) { loudest_volume = volume; loudest = player; }
        }

        boolean sensing = loudest != null && loudest_volume >= 0.8f;
        // Written every step so the client animation follows the current result.
        this.f_19804_.m_135381_(SENSING, sensing);
        if (sensing) {
            this.m_6710_(loudest);
            // The remembered position is where wander heads once the trail is lost. Resetting
            // lostFor restarts the 60-step grace.
            this.lastEcho = loudest.m_20182_();
            this.lostFor = 0;
            // While someone is heard, the echo plays at most once every 20 boss steps and is sized
            // by that player's score.
            if (this.f_19797_ % 20 == 0) notice(level, loudest, loudest_volume);
        } else if (++this.lostFor > 60) {
            this.m_6710_(null);
        }
    }

    /** L'écho qui rebondit : il nous voit par ce qu'il a entendu de nous. */
    private void notice(ServerLevel level, ServerPlayer player, float volume) {
        // Draws one particle per whole block from the boss toward the player, strictly short of
        // the distance, 1.4 above. At 5.5 blocks that gives points at 1 through 5; within 1 block
        // only the sound plays. Size is 0.8 + 0.4 × volume, so a volume of 1.0 gives 1.2.
        var dir = player.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        double dist = this.m_20270_(player);
        for (double d = 1.0D; d < dist; d += 1.0D) {
            var point = this.m_20182_().m_82549_(dir.m_82490_(d));
            level.m_8767_(new DustParticleOptions(ECHO, 0.8f + volume * 0.4f),
                    point.f_82479_, point.f_82480_ + 1.4D, point.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
        }
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_215764_, SoundSource.HOSTILE, 1.2f, 0.7f);
    }

    private void wander(ServerLevel level) {
        // There is nothing to walk to until listen has heard someone at least once.
        if (this.lastEcho == null) return;
        // The path is re-issued every 30 boss steps at speed 0.7, with a small puff 2 blocks above
        // the boss.
        if (this.f_19797_ % 30 == 0) {
            this.m_21573_().m_26519_(this.lastEcho.f_82479_, this.lastEcho.f_82480_, this.lastEcho.f_82481_, 0.7D);
            level.m_8767_(ParticleTypes.f_235898_, this.m_20185_(), this.m_20186_() + 2.0D,
                    this.m_20189_(), 4, 0.4, 0.4, 0.4, 0.01);
        }
    }

    // ------------------------------------------------------------------
    // Les phases
    // ------------------------------------------------------------------

    @Override
    protected void fight(ServerLevel level, LivingEntity target) {
        // Dès la phase 2 : l'onde des battements, toutes les 160 ticks.
        if (phase() >= 2 && --this.pulseTimer <= 0) {
            // The && skips the decrement before phase 2, so the timer only counts down from then
            // on. Starting at 100, the first pulse comes 100 fight calls into phase 2, then one
            // every 160.
            this.pulseTimer = 160;
            pulse(level);
        }

        // Checked again every 4 steps, so the cap reasserts itself if the value rises. The base
        // 0.26 drops to 0.18 and is never raised back here.
        if (phase() >= 3 && this.f_19797_ % 4 == 0) {
            // En phase 3, sa vitesse est plafonnée à 0.18.
            var speed = this.m_21051_(Attributes.f_22279_);
            if (speed != null && speed.m_22115_() > 0.18D) speed.m_22100_(0.18D);
        }
    }

    private void pulse(ServerLevel level) {
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_215772_, SoundSource.HOSTILE, 2.0f, 1.4f);
        // Rings at radii 1, 3, 5, … 21, each with 24 points spaced PI/12 (15 degrees) apart, for
        // 264 dust particles in all.
        for (double r = 1.0D; r < arenaRadius(); r += 2.0D) {
            for (int i = 0; i < 24; i++) {
                double a = i * Math.PI / 12.0D;
                level.m_8767_(new DustParticleOptions(ECHO, 1.2f), this.m_20185_() + Math.cos(a) * r,
                        this.m_20186_() + 1.0D, this.m_20189_() + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
        }
        // Every fighter gets the effect with no noise check: amplifier 0, not ambient, particles
        // hidden.
        for (var p : fighters()) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false)); // brillance, trois secondes
        }
        announce("voile.boss.aveugle.pulse");
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        // Only the entry into phase 2 is announced; phase 3 passes silently here.
        if (phase == 2) announce("voile.boss.aveugle.phase_echo");
    }

    @Override
    protected void onDefeat(ServerLevel level, List<ServerPlayer> fighters, boolean first) {
        // The skill grant and the energy refill are independent, so a player who already has the
        // skill still gets energy back.
        for (var p : fighters) {
            // Récompense : la maîtrise « inversion », accordée une seule fois.
            VoileCapabilities.progressOf(p).ifPresent(progress -> {
                // A rank above 0 means the skill is already granted, which skips the refresh, the
                // sync and the message.
                if (progress.skillRank("ame/inversion") > 0) return;
                progress.setSkillRank("ame/inversion", 1);
                // The refresh comes before the packet, so the synced progress already reflects the
                // new rank.
                Leveling.refresh(p);
                VoileNetwork.toPlayer(p, new PacketSyncProgress(progress));
                p.m_213846_(Component.m_237115_("voile.boss.aveugle.reward")
                        .m_130940_(ChatFormatting.AQUA));
            });
            VoileCapabilities.of(p).ifPresent(cap -> {
                // Clearing the lock undoes the 60-tick lock that smother kept renewing. Energy is
                // then set to the maximum and synced at once.
                cap.setRegenLock(0);
                cap.setEnergy(cap.getMaxEnergy());
                VoileNetwork.syncTo(p, cap);
            });
        }
    }

    // ------------------------------------------------------------------
    // Gecko & cibles
    // ------------------------------------------------------------------

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Il ne chasse que les joueurs.
        return target instanceof Player && super.m_6779_(target);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named principal with a 5-tick transition, driven by animate.
        controllers.add(new AnimationController<>(this, "principal", 5, this::animate));
    }

    private PlayState animate(AnimationState<Aveugle> state) {
        // Plays HUNT while the synced flag says the boss hears someone, IDLE otherwise; CONTINUE
        // keeps the chosen loop running.
        state.setAnimation(isSensing() ? HUNT : IDLE);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
