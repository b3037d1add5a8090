/*
 * Boss entity whose combat runs through fight, an override of VoileBoss that receives the level
 * and the current target. On its first call, fight floods a disc around the arena centre. It then
 * alternates idle countdowns with a 45-step wail charge, and the charge is held in synced entity
 * data so clients can animate it. From phase 2 it summons Pleureuse adds, and from phase 3 it
 * clears flood blocks at random. The flooded flag is saved to NBT so flooding happens once per
 * entity, and onDefeat gives each fighter a technique and opens the choice screen for it.
 */
package fr.veldelio.voile.entity.boss;

import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.entity.curse.Pleureuse;
import fr.veldelio.voile.network.PacketOpenTechniqueChoice;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.technique.TechniqueExchange;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.tags.FluidTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Pleureuse Mère — boss à trois phases.
 *
 * Elle inonde l'arène ; son chant est étouffé pour qui a la tête sous l'eau.
 * En phase 2 elle appelle des Pleureuses, puis (phase 3) tarit l'eau de l'arène.
 * Sa défaite accorde une technique.
 */
public class PleureuseMere extends VoileBoss implements GeoEntity {

    /**
     * Synced wail countdown: 0 means idle, and any positive value is the number of fight calls
     * left before the wail fires. The animation controller reads it to pick the clip.
     */
    private static final EntityDataAccessor<Integer> CHARGE =
            SynchedEntityData.m_135353_(PleureuseMere.class, EntityDataSerializers.f_135028_);
    /**
     * Charge length in fight calls; chargeRatio and chargeFx both divide by it.
     */
    private static final int WAIL_CHARGE = 45;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.pleureuse_mere.idle");
    private static final RawAnimation WAIL = RawAnimation.begin().thenPlay("animation.pleureuse_mere.wail");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Idle calls left before the next charge. It starts at 0, so the first fight call begins a
     * charge at once, and it only counts down while CHARGE is 0.
     */
    private int wailTimer;
    /**
     * Calls left before the next add summon; starting at 0 makes the first phase 2 call summon
     * immediately.
     */
    private int addTimer;
    /**
     * Set on the first fight call and saved under Flooded, so a reloaded boss does not flood
     * again.
     */
    private boolean flooded;

    public PleureuseMere(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 140;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 320.0D)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22277_, 40.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22284_, 8.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers CHARGE with 0 so a new boss starts idle.
        this.f_19804_.m_135372_(CHARGE, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 0.9D, true));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public String bossKey() {
        return "pleureuse_mere";
    }

    @Override
    public String nameKey() {
        return "voile.boss.pleureuse_mere";
    }

    @Override
    public double arenaRadius() {
        return 18.0D;
    }

    @Override
    public int phaseCount() {
        return 3;
    }

    @Override
    public int fragmentsReward() {
        return 600;
    }

    @Override
    public int voileXp() {
        return 4000;
    }

    @Override
    protected BossEvent.BossBarColor barColor() {
        return BossEvent.BossBarColor.BLUE;
    }

    public float chargeRatio() {
        // Fraction of the charge still to go: 45 gives 1.0, 9 gives 0.2 and 0 gives 0.
        return this.f_19804_.m_135370_(CHARGE) / (float) WAIL_CHARGE;
    }

    // ================= combat =================

    @Override
    protected void fight(ServerLevel level, LivingEntity target) {
        if (!flooded) {
            flood(level);
            flooded = true;
        }

        // The idle gap after each wail shrinks by phase: 160, then 120, then 80 for phase 3 and
        // above. It is read when a charge starts, so a full cycle is 45 charge calls plus this
        // many idle calls.
        int period = switch (phase()) { case 1 -> 160; case 2 -> 120; default -> 80; };

        int charge = this.f_19804_.m_135370_(CHARGE);
        // While charging, the value drops by one per call. The wail fires on the call that reads
        // 1, which leaves CHARGE at 0 so the idle countdown resumes on the next call.
        if (charge > 0) {
            this.f_19804_.m_135381_(CHARGE, charge - 1);
            chargeFx(level, charge);
            if (charge == 1) wail(level);
        } else if (--wailTimer <= 0) {
            wailTimer = period;
            this.f_19804_.m_135381_(CHARGE, WAIL_CHARGE);
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_215772_, SoundSource.HOSTILE, 2.5F, 0.6F);
            announce("voile.boss.pleureuse_mere.charge");
        }

        // The phase check comes first, so addTimer does not count down during phase 1.
        if (phase() >= 2 && --addTimer <= 0) {
            addTimer = 140;
            spawnAdds(level);
        }

        // Draining runs only in phase 3, on each call where f_19797_ is a multiple of 40.
        if (phase() >= 3 && this.f_19797_ % 40 == 0) {
            drain(level);
        }
    }

    /** Inonde l'arène : l'eau envahit l'air et les blocs remplaçables sur deux couches. */
    private void flood(ServerLevel level) {
        BlockPos centre = arenaCenter();
        // With arenaRadius 18, r is 16. Columns with x²+z² up to 256 inside a 33 by 33 square are
        // checked on two layers, at y offsets 0 and 1 from arenaCenter.
        int r = (int) arenaRadius() - 2;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                if (x * x + z * z > r * r) continue;
                for (int y = 0; y < 2; y++) {
                    BlockPos pos = centre.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // Only positions passing either state check are replaced, so other blocks in
                    // the arena stay.
                    if (state.m_60795_() || state.m_247087_()) {
                        level.m_46597_(pos, Blocks.f_49990_.m_49966_());
                    }
                }
            }
        }
        level.m_5594_(null, centre, SoundEvents.f_12537_, SoundSource.HOSTILE, 2.0F, 0.6F);
        announce("voile.boss.pleureuse_mere.flood");
    }

    /** Chant de dissolution — l'eau l'étouffe. */
    private void wail(ServerLevel level) {
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 3.0F, 0.7F);
        level.m_8767_(ParticleTypes.f_235902_, m_20185_(), m_20188_(), m_20189_(), 12, 1.5D, 1.0D, 1.5D, 0.0D);

        for (ServerPlayer p : fighters()) {
            // Players for whom either check is true are skipped by both branches.
            if (p.m_7500_() || p.m_5833_()) continue;
            if (p.m_204029_(FluidTags.f_13131_)) {
                // tête sous l'eau : le chant porte mal
                p.m_6330_(SoundEvents.f_12590_, SoundSource.HOSTILE, 0.6F, 0.5F);
                p.m_5661_(Component.m_237115_("voile.boss.pleureuse_mere.muffled")
                        .m_130940_(ChatFormatting.AQUA), true);
            } else {
                // Players outside the fluid take 9 damage from a source built from this boss, plus
                // two effects lasting 100 and 140 ticks at amplifier 0.
                p.m_6469_(p.m_269291_().m_269285_(this), 9.0F);
                p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 140, 0));
            }
        }
    }

    private void chargeFx(ServerLevel level, int charge) {
        // The ratio climbs from 0 at the start of the charge toward 1. At charge 45 this gives 4
        // particles; at charge 9 the ratio is 0.8, which gives 20.
        float ratio = 1.0F - charge / (float) WAIL_CHARGE;
        level.m_8767_(ParticleTypes.f_123772_,
                m_20185_(), m_20188_(), m_20189_(), 4 + (int) (ratio * 20), 1.0D, 0.6D, 1.0D, 0.02D);
        // The sound plays at charges 40, 32, 24, 16 and 8 with rising pitch. At 40 the ratio is
        // about 0.11, so the pitch is about 0.59.
        if (charge % 8 == 0) {
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_215762_,
                    SoundSource.HOSTILE, 1.6F, 0.5F + ratio * 0.8F);
        }
    }

    /** Appelle des Pleureuses autour d'elle, tant qu'il y en a moins de quatre. */
    private void spawnAdds(ServerLevel level) {
        // Counts Pleureuses in the boss's bounding box grown by 18 on every side, which is a box
        // rather than the arena disc.
        long alive = level.m_45976_(Pleureuse.class, m_20191_().m_82400_(arenaRadius())).size();
        if (alive >= 4) return;
        // Two adds come per call, so three alive become five.
        for (int i = 0; i < 2; i++) {
            Mob add = (Mob) VoileEntities.PLEUREUSE.get().m_20615_(level);
            // Skips this add if entity creation returned null.
            if (add == null) continue;
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            // Each add is placed 6 blocks away at a random angle, at the boss's own height.
            add.m_7678_(m_20185_() + Math.cos(angle) * 6, m_20186_(), m_20189_() + Math.sin(angle) * 6, 0, 0);
            // Spawn setup runs before the entity is added to the level.
            add.m_6518_(level, level.m_6436_(add.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            level.m_7967_(add);
        }
    }

    /** Tarit l'eau de l'arène. */
    private void drain(ServerLevel level) {
        BlockPos centre = arenaCenter();
        int r = (int) arenaRadius() - 2;
        // Samples 14 random positions in the full 33 by 33 square, not the disc, on the two
        // flooded layers. Only positions holding the flood block are cleared, so each run removes
        // at most 14.
        for (int i = 0; i < 14; i++) {
            BlockPos pos = centre.m_7918_(level.f_46441_.m_188503_(r * 2 + 1) - r,
                    level.f_46441_.m_188503_(2),
                    level.f_46441_.m_188503_(r * 2 + 1) - r);
            if (level.m_8055_(pos).m_60713_(Blocks.f_49990_)) {
                level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                // Particles appear at the top centre of the cleared block.
                level.m_8767_(ParticleTypes.f_123769_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 6, 0.3D, 0.2D, 0.3D, 0.0D);
            }
        }
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int newPhase) {
        // Only the move to phase 3 is announced; other phase changes do nothing here.
        if (newPhase == 3) {
            announce("voile.boss.pleureuse_mere.drain");
        }
    }

    /** Accorde une technique à chaque combattant et ouvre son choix. */
    @Override
    protected void onDefeat(ServerLevel level, List<ServerPlayer> fighters, boolean first) {
        // Each fighter gets the grant, then the packet that opens the technique choice, then a
        // chat message.
        for (ServerPlayer p : fighters) {
            TechniqueExchange.grant(p);
            VoileNetwork.toPlayer(p, new PacketOpenTechniqueChoice(true));
            p.m_213846_(Component.m_237115_("voile.boss.pleureuse_mere.reward")
                    .m_130940_(ChatFormatting.AQUA));
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Flooded", flooded);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        flooded = tag.m_128471_("Flooded");
    }

    // ================= animation =================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller, named principal, uses a 5-tick transition. It plays WAIL whenever the
        // synced CHARGE is positive and loops IDLE otherwise, so the animation follows the charge
        // on the client.
        controllers.add(new AnimationController<>(this, "principal", 5, state -> {
            state.setAnimation(this.f_19804_.m_135370_(CHARGE) > 0 ? WAIL : IDLE);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the single cache created along with this entity.
        return cache;
    }
}
