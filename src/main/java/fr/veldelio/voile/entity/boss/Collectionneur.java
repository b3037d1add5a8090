/*
 * Defines a three-phase boss that, on entering phase 2, takes the technique from each engaged
 * player who has one, keeps it in a map keyed by UUID, and from then on periodically turns it back
 * on its owner. Phase 3, defeat and removal all hand the techniques back through returnAll. The
 * fight hook drives two countdowns: a mask-shard ray, first after 40 calls and then every 45 (25
 * from phase 3), and the echo every 70 (45 from phase 3). The stolen map is the shared state:
 * steal fills it, echo reads it, returnAll empties it, and the save and load overrides persist it.
 * The synced HOLDING flag mirrors whether the map is non-empty and picks the steal or idle
 * animation.
 */
package fr.veldelio.voile.entity.boss;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.Card;
import fr.veldelio.voile.progress.Technique;
import fr.veldelio.voile.technique.TechniqueState;
import fr.veldelio.voile.world.VoileData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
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
 * Le Collectionneur.
 *
 * <p>En phase 2, il emporte les techniques de tous les joueurs engagés et les rejoue contre
 * eux ; en phase 3, à sa défaite ou à sa disparition, il les rend.
 */
public class Collectionneur extends VoileBoss implements GeoEntity {

    /**
     * Synced boolean kept equal to "stolen is non-empty" by steal, returnAll and the load
     * override, so animate can choose STEAL from the flag alone.
     */
    private static final EntityDataAccessor<Boolean> HOLDING =
            SynchedEntityData.m_135353_(Collectionneur.class, EntityDataSerializers.f_135035_);

    /**
     * Dust colour components for the shard particles, each in the 0 to 1 range that
     * DustParticleOptions takes.
     */
    private static final Vector3f MASK = new Vector3f(0.79f, 0.66f, 0.30f);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.collectionneur.idle");
    /**
     * Played once rather than looped, unlike IDLE; animate requests it on every call while the
     * boss holds techniques.
     */
    private static final RawAnimation STEAL = RawAnimation.begin().thenPlay("animation.collectionneur.steal");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Techniques prises à chaque porteur (par UUID), pour pouvoir être rendues. */
    private final Map<UUID, Technique> stolen = new HashMap<>();
    /**
     * Countdowns measured in calls to fight: echoTimer only moves while the phase is at least 2
     * and something is held, while shardTimer moves on every call.
     */
    private int echoTimer = 60;
    private int shardTimer = 40;

    public Collectionneur(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 200;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 9.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22277_, 42.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // HOLDING starts false; steal, returnAll and the load override later set it from the map's
        // contents.
        this.f_19804_.m_135372_(HOLDING, false);
    }

    @Override
    protected void m_8099_() {
        // Goals with lower numbers take precedence, so the target selector prefers whoever last
        // hurt the boss (1) over the nearest player (2).
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.05, true));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public String bossKey() {
        return "collectionneur";
    }

    @Override
    public String nameKey() {
        return "voile.boss.collectionneur";
    }

    @Override
    public double arenaRadius() {
        return 16.0;
    }

    @Override
    public int phaseCount() {
        return 3;
    }

    @Override
    public int fragmentsReward() {
        return 900;
    }

    @Override
    public int voileXp() {
        return 6000;
    }

    @Override
    protected BossEvent.BossBarColor barColor() {
        return BossEvent.BossBarColor.YELLOW;
    }

    public boolean isHolding() {
        return this.f_19804_.m_135370_(HOLDING);
    }

    @Override
    protected void fight(ServerLevel level, LivingEntity target) {
        // Pre-decrement means a reset to 45 fires again 45 calls later; because of the
        // short-circuit, echoTimer is only decremented once the phase and map tests pass, so it
        // pauses otherwise.
        if (--shardTimer <= 0) {
            shardTimer = phase() >= 3 ? 25 : 45;
            shard(level, target);
        }
        if (phase() >= 2 && !stolen.isEmpty() && --echoTimer <= 0) {
            echoTimer = phase() >= 3 ? 45 : 70;
            echo(level);
        }
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        if (phase == 2) {
            // Stealing happens on entry into phase 2; a player whose technique is NONE is left
            // alone and gets no map entry.
            steal(level);
        }
        if (phase == 3) {
            // Phase 3 : il rend tout et accélère.
            returnAll(level, "voile.boss.collectionneur.returns");
            AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
            if (speed != null) {
                // Multiplies the value read from the speed attribute by 1.6, so 0.28 becomes
                // 0.448; when the attribute is absent, this step is skipped silently.
                speed.m_22100_(speed.m_22115_() * 1.6);
            }
        }
    }

    /** Prend les techniques de tous les joueurs engagés. */
    private void steal(ServerLevel level) {
        // For each fighter with a progress capability and a real technique, the technique is
        // recorded under the player's UUID before being set to NONE, so returnAll can restore
        // exactly what was taken; the cooldown is cleared and the change is pushed to that
        // player's client.
        for (ServerPlayer player : fighters()) {
            IVoileProgress progress = VoileCapabilities.progressOf(player).orElse(null);
            if (progress == null || progress.getTechnique() == Technique.NONE) continue;
            stolen.put(player.m_20148_(), progress.getTechnique());
            progress.setTechnique(Technique.NONE);
            TechniqueState.clearCooldown(player);
            VoileNetwork.toPlayer(player, new PacketSyncProgress(progress));
            player.m_213846_(Component.m_237115_("voile.boss.collectionneur.stolen")
                    .m_130940_(ChatFormatting.GOLD));
            player.m_6330_(SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0f, 0.5f);
        }
        // If no fighter had a technique, the flag stays false and echo never fires, yet the sound
        // and announcement below still play.
        this.f_19804_.m_135381_(HOLDING, !stolen.isEmpty());
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11889_,
                SoundSource.HOSTILE, 2.0f, 0.5f);
        announce("voile.boss.collectionneur.collect");
    }

    /**
     * Rejoue l'effet d'une technique volée, directement sur son porteur.
     */
    private void echo(ServerLevel level) {
        for (ServerPlayer player : fighters()) {
            // Players without an entry, including fighters who arrived after the steal, are
            // skipped, as are those failing the second check.
            Technique technique = stolen.get(player.m_20148_());
            if (technique == null || !player.m_6084_()) continue;

            // Unpacks the technique's packed 0xRRGGBB colour; for example, 0xFF8000 gives 1.0,
            // about 0.502 and 0.0.
            Vector3f colour = new Vector3f(
                    ((technique.colour() >> 16) & 0xFF) / 255f,
                    ((technique.colour() >> 8) & 0xFF) / 255f,
                    (technique.colour() & 0xFF) / 255f);
            Vec3 line = player.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            // Places dust points every 0.6 along the boss-to-player direction, at d = 1.0, 1.6,
            // 2.2 and so on while below the bound for this player, each lifted 1.2.
            for (double d = 1.0; d < this.m_20270_(player); d += 0.6) {
                Vec3 p = this.m_20182_().m_82549_(line.m_82490_(d));
                level.m_8767_(new DustParticleOptions(colour, 1.4f),
                        p.f_82479_, p.f_82480_ + 1.2, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
            }
            // Every echo makes this 7.0 call first; the switch then adds the technique-specific
            // part.
            player.m_6469_(this.m_269291_().m_269104_(this, this), 7.0f);
            switch (technique) {
                // POUSSEE adds 1.4 times the unit boss-to-player direction to the vector read from
                // the player and writes the sum back.
                case POUSSEE -> player.m_20256_(
                        player.m_20184_().m_82549_(line.m_82490_(1.4)));
                case BRAISE -> player.m_20254_(5);
                // Effect durations are in ticks at 20 per second, so 80 is four seconds; the last
                // argument is the amplifier, so 2 means level III.
                case FILAMENTS -> player.m_7292_(
                        new MobEffectInstance(MobEffects.f_19597_, 80, 2));
                case ECHO -> player.m_7292_(
                        new MobEffectInstance(MobEffects.f_19604_, 120, 0));
                case LEST -> player.m_7292_(
                        new MobEffectInstance(MobEffects.f_19599_, 100, 2));
                // ECLAT zeroes a field on the player and then makes a second 4.0 call, so its echo
                // carries two calls in the same pass.
                case ECLAT -> {
                    player.f_19802_ = 0;
                    player.m_6469_(this.m_269291_().m_269104_(this, this), 4.0f);
                }
                case ANCRAGE -> player.m_7292_(
                        new MobEffectInstance(MobEffects.f_19613_, 120, 1));
                case FRISSON -> player.m_7292_(
                        new MobEffectInstance(MobEffects.f_19610_, 60, 0));
                // Any other technique gets only the 7.0 call and the sound.
                default -> {}
            }
            player.m_6330_(SoundEvents.f_11862_, SoundSource.HOSTILE, 1.0f, 0.8f);
        }
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12049_,
                SoundSource.HOSTILE, 1.6f, 0.7f);
    }

    /** Attaque à distance : un éclat de masque le long de la ligne de visée. */
    private void shard(ServerLevel level, LivingEntity target) {
        // The ray starts 1.4 above the boss and aims at a point 1.0 above the target, but its
        // length is fixed at 20 whatever the target's range.
        Vec3 start = this.m_20182_().m_82520_(0, 1.4, 0);
        Vec3 end = target.m_20182_().m_82520_(0, 1.0, 0);
        Vec3 dir = end.m_82546_(start).m_82541_();
        // Samples d = 1.0, 1.5 and so on up to 19.5, which is 38 points, each with its own dust
        // and a 1.2-wide box search limited to players.
        for (double d = 1.0; d < 20.0; d += 0.5) {
            Vec3 p = start.m_82549_(dir.m_82490_(d));
            level.m_8767_(new DustParticleOptions(MASK, 1.0f),
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                    new AABB(p.f_82479_ - 0.6, p.f_82480_ - 0.6, p.f_82481_ - 0.6,
                            p.f_82479_ + 0.6, p.f_82480_ + 0.6, p.f_82481_ + 0.6),
                    e -> e instanceof Player)) {
                entity.m_6469_(this.m_269291_().m_269104_(this, this), 6.0f);
                // The first player found at the nearest sample takes 6.0 and ends the shot, so at
                // most one player is hit and the closing sound only plays on a miss.
                return;
            }
        }
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_144242_,
                SoundSource.HOSTILE, 1.2f, 1.4f);
    }

    /**
     * Rend toutes les techniques prises ; pour un joueur déconnecté, la technique lui est due
     * dans les données du monde.
     */
    private void returnAll(ServerLevel level, String messageKey) {
        // An empty map returns before the particles and flag reset, which makes the repeat calls
        // from phase 3, defeat and removal harmless once the first has run.
        if (stolen.isEmpty()) {
            return;
        }
        for (var entry : stolen.entrySet()) {
            // Owners are looked up through the server's player list by UUID rather than through
            // fighters(), so a player who has left the arena still gets the technique back.
            ServerPlayer online = level.m_7654_().m_6846_().m_11259_(entry.getKey());
            if (online == null) {
                // Offline owners are written to world data by technique id for later delivery;
                // nothing is sent to them now.
                VoileData.get(level.m_7654_()).oweTechnique(entry.getKey(), entry.getValue().id());
                continue;
            }
            // Restoring overwrites whatever technique the player has at that moment; the chat
            // message below goes out even when the capability is absent.
            VoileCapabilities.progressOf(online).ifPresent(progress -> {
                progress.setTechnique(entry.getValue());
                TechniqueState.clearCooldown(online);
                VoileNetwork.toPlayer(online, new PacketSyncProgress(progress));
            });
            online.m_213846_(Component.m_237115_(messageKey)
                    .m_130940_(ChatFormatting.GOLD));
        }
        // The map is cleared only after the loop, because removing entries while iterating
        // entrySet would throw ConcurrentModificationException.
        stolen.clear();
        this.f_19804_.m_135381_(HOLDING, false);
        level.m_8767_(ParticleTypes.f_123810_,
                this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(), 60, 1.0, 1.0, 1.0, 0.1);
    }

    @Override
    protected void onDefeat(ServerLevel level, List<ServerPlayer> fighters, boolean first) {
        // Techniques are returned before the cards are handed out, so each player's later sync
        // carries both changes.
        returnAll(level, "voile.boss.collectionneur.returns");
        Card[] rewards = {Card.CHAINE_NOIRE, Card.COEUR_SANS_FOND, Card.ADAPTATION};
        for (ServerPlayer player : fighters) {
            VoileCapabilities.progressOf(player).ifPresent(progress -> {
                // Each fighter gets one card, drawn independently with an index from 0 to 2, so
                // several players can receive the same card.
                Card reward = rewards[level.f_46441_.m_188503_(rewards.length)];
                progress.addCard(reward);
                VoileNetwork.toPlayer(player, new PacketSyncProgress(progress));
                player.m_213846_(Component.m_237110_("voile.boss.collectionneur.reward",
                        Component.m_237115_(reward.nameKey())).m_130940_(ChatFormatting.GOLD));
            });
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Tout rendre avant de disparaître, sinon les techniques se perdent pour de bon.
        if (this.m_9236_() instanceof ServerLevel level && !stolen.isEmpty()) {
            returnAll(level, "voile.boss.collectionneur.returns");
        }
        // The return runs before super while the map is still intact; the ServerLevel test keeps
        // it from running on the client side.
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        CompoundTag list = new CompoundTag();
        // Each held technique is saved as an entry named by the owner's UUID string, with the
        // technique id as its value.
        stolen.forEach((uuid, technique) -> list.m_128359_(uuid.toString(), technique.id()));
        tag.m_128365_("Stolen", list);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Cleared first so that loading into an existing entity replaces the map rather than
        // merging into it; a malformed key makes UUID.fromString throw.
        stolen.clear();
        CompoundTag list = tag.m_128469_("Stolen");
        for (String key : list.m_128431_()) {
            stolen.put(UUID.fromString(key), Technique.byId(list.m_128461_(key)));
        }
        // Restores the flag from the loaded map so the steal animation resumes after a reload.
        this.f_19804_.m_135381_(HOLDING, !stolen.isEmpty());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Controller named principal with a 5-tick transition, which calls animate to pick the
        // animation.
        controllers.add(new AnimationController<>(this, "principal", 5, this::animate));
    }

    private PlayState animate(AnimationState<Collectionneur> state) {
        state.setAnimation(isHolding() ? STEAL : IDLE);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
