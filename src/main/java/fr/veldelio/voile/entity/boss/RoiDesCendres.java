/*
 * Runs a four-phase arena boss whose server step keeps a synced molten flag, true only from phase
 * 3 on while heat lies under or at its feet, and whose damage handler scales hits by MOLTEN_RESIST
 * while that flag is set. The fight callback drives three countdowns that convert blocks across
 * the arena disc, rework the 3x3 patch around the boss and fire volleys. Phase changes trigger the
 * rule message and, once, the two candles. The block that spread and reheat place is the first one
 * isHot accepts and the one onDefeat converts when the arena is cleaned.
 */
package fr.veldelio.voile.entity.boss;

import fr.veldelio.voile.VoileMod;
import fr.veldelio.voile.entity.VoileEntities;
import fr.veldelio.voile.item.VoileItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Le Roi des Cendres : boss à quatre phases qui répand du magma dans son arène.
 * À partir de la phase 3, tant qu'il se tient sur une source de chaleur, il est
 * « en fusion » et ne subit qu'une fraction des dégâts. En phase 4, il fait
 * apparaître deux cierges à ses côtés.
 */
public class RoiDesCendres extends VoileBoss {

    /**
     * Synced flag behind isMolten, so clients can read it; registered as false in m_8097_ and
     * written only by the server step when the molten state flips.
     */
    private static final EntityDataAccessor<Boolean> BURNING =
            SynchedEntityData.m_135353_(RoiDesCendres.class, EntityDataSerializers.f_135035_);

    /**
     * EMBER colours the molten glow and the reheat burst, SOOT the crown burst.
     */
    private static final Vector3f EMBER = new Vector3f(0.92f, 0.36f, 0.10f);
    private static final Vector3f SOOT = new Vector3f(0.24f, 0.20f, 0.19f);

    /** Facteur appliqué aux dégâts tant qu'il est en fusion. */
    private static final float MOLTEN_RESIST = 0.05f;

    /**
     * Counted down by fight calls, not by ticks; the starting values only set the delay before the
     * first run once the matching phase condition holds.
     */
    private int volleyTimer = 60;
    private int spreadTimer = 40;
    private int reheatTimer = 60;
    /**
     * Set once before crown() runs, so the two candles appear at most once even if phase 4 is
     * reported again. Saved with the boss ("Crowned").
     */
    private boolean crowned;

    public RoiDesCendres(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 420;
        // Le feu et la lave ne sont pas évités par le pathfinding.
        this.m_21441_(BlockPathTypes.LAVA, 0f);
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, 0f);
        this.m_21441_(BlockPathTypes.DANGER_FIRE, 0f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 520.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22281_, 16.0)
                .m_22268_(Attributes.f_22284_, 14.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // A newly created boss starts not molten until the server step finds it on heat in phase 3
        // or later.
        this.f_19804_.m_135372_(BURNING, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public String bossKey() { return "roi_des_cendres"; }
    @Override public String nameKey() { return "voile.boss.roi_des_cendres"; }

    @Override public double arenaRadius() { return 20.0; }
    @Override public int phaseCount() { return 4; }
    @Override public int fragmentsReward() { return 2200; }
    @Override public int voileXp() { return 14000; }
    @Override protected BossEvent.BossBarColor barColor() { return BossEvent.BossBarColor.RED; }

    @Override
    public boolean m_5825_() {
        return true;
    }

    /** Vrai quand il est en fusion (valeur synchronisée avec le client). */
    public boolean isMolten() {
        return this.f_19804_.m_135370_(BURNING);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The molten check reads blocks through the ServerLevel, so on any other level the step
        // stops after the base call.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        boolean molten = phase() >= 3 && standsOnHeat(level);
        // Only a change of state announces and plays a sound, so standing on heat for many ticks
        // gives one message; the low pitch marks becoming molten.
        if (molten != isMolten()) {
            this.f_19804_.m_135381_(BURNING, molten);
            announce(molten ? "voile.boss.roi_des_cendres.molten" : "voile.boss.roi_des_cendres.cooled");
            level.m_5594_(null, this.m_20183_(), molten ? SoundEvents.f_12032_ : SoundEvents.f_11937_,
                    SoundSource.HOSTILE, 1.6f, molten ? 0.6f : 1.0f);
        }

        // While molten, 12 glow particles appear whenever f_19797_ is a multiple of 4, centred 1.4
        // above the boss.
        if (molten && this.f_19797_ % 4 == 0) {
            level.m_8767_(new DustParticleOptions(EMBER, 2.4f), this.m_20185_(), this.m_20186_() + 1.4,
                    this.m_20189_(), 12, 0.7, 1.0, 0.7, 0.02);
        }
    }

    @Override
    protected void fight(ServerLevel level, LivingEntity target) {
        // Il étend le magma dans l'arène.
        if (phase() >= 2 && --spreadTimer <= 0) {
            // The phase test comes first, so spreadTimer only counts from phase 2: the first run
            // comes 40 calls after phase 2 begins, then every 40 calls with 4 tries, or every 20
            // calls with 8 tries in phase 4.
            spreadTimer = (phase() >= 4) ? 20 : 40;
            spread(level, phase() >= 4 ? 8 : 4);
        }

        // Il réchauffe la petite zone autour de lui.
        if (phase() >= 3 && --reheatTimer <= 0) {
            // Same pattern from phase 3: first run after 60 calls, then every 100 calls in phase 3
            // or every 60 in phase 4.
            reheatTimer = (phase() >= 4) ? 60 : 100;
            reheat(level);
        }

        // Salve de boules de feu.
        if (--volleyTimer <= 0) {
            // Volleys run in every phase; 100 minus ten per phase gives 90 calls in phase 1 down
            // to 60 in phase 4.
            volleyTimer = 100 - phase() * 10;
            volley(level, target);
        }

        scorchNearby(level);
    }

    @Override
    protected void onPhaseChange(ServerLevel level, int phase) {
        // Phase 3 is where the molten rule begins, so each fighter also gets the explanation
        // privately.
        if (phase == 3) {
            announce("voile.boss.roi_des_cendres.rule");
            for (ServerPlayer player : fighters()) {
                player.m_213846_(Component.m_237115_("voile.boss.roi_des_cendres.explain")
                        .m_130940_(ChatFormatting.GOLD));
                player.m_6330_(SoundEvents.f_12363_, SoundSource.HOSTILE, 1.2f, 0.6f);
            }
        }
        if (phase == 4 && !crowned) {
            crowned = true;
            crown(level);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the crown flag is stored; after a reload the timers restart at their field values
        // and the molten flag starts false, so the next server step recomputes it and announces it
        // again if the boss is on heat.
        tag.m_128379_("Crowned", crowned);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.crowned = tag.m_128471_("Crowned");
    }

    /**
     * Faux si ses pieds ou le bloc au-dessus sont refroidis ; sinon vrai si le bloc
     * sous ses pieds ou celui de ses pieds est chaud.
     */
    private boolean standsOnHeat(ServerLevel level) {
        BlockPos feet = this.m_20183_();
        // Cooling checks win: a boss over a hot block with a cooled block at its feet or the block
        // above is not molten.
        if (isCooled(level, feet) || isCooled(level, feet.m_7494_())) return false;
        return isHot(level, feet.m_7495_()) || isHot(level, feet);
    }

    private boolean isHot(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Hot means one of three listed blocks, a fluid in the tag, or an m_60791_ value of 10 or
        // more; the first listed block is the one spread and reheat place.
        if (state.m_60713_(Blocks.f_50450_) || state.m_60713_(Blocks.f_50083_)
                || state.m_60713_(Blocks.f_49991_)) {
            return true;
        }
        return level.m_6425_(pos).m_205070_(FluidTags.f_13132_) || state.m_60791_() >= 10;
    }

    private boolean isCooled(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Seven listed blocks or a fluid in this tag count as cooled; reheat uses the same test to
        // pick blocks to replace.
        if (state.m_60713_(Blocks.f_50126_) || state.m_60713_(Blocks.f_50354_)
                || state.m_60713_(Blocks.f_50568_) || state.m_60713_(Blocks.f_50449_)
                || state.m_60713_(Blocks.f_50125_) || state.m_60713_(Blocks.f_50127_)
                || state.m_60713_(Blocks.f_152499_)) {
            return true;
        }
        return level.m_6425_(pos).m_205070_(FluidTags.f_13131_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // En fusion, il ne subit qu'une fraction des dégâts.
        if (isMolten() && !source.m_19390_()) {
            // Sources with m_19390_ true skip the reduction. Feedback plays only when f_19797_ is
            // a multiple of 5, so rapid hits don't stack effects.
            if (this.m_9236_() instanceof ServerLevel level && this.f_19797_ % 5 == 0) {
                level.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                        6, 0.5, 0.7, 0.5, 0.0);
                level.m_5594_(null, this.m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 0.5f, 1.8f);
            }
            // Example: a 20-point hit becomes 20 × 0.05 = 1 point; the base result is returned as
            // is.
            return super.m_6469_(source, amount * MOLTEN_RESIST);
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Each try draws x and z offsets as m_188503_(2r+1) - r, so -20..20 for r = 20, and drops
     * points outside the disc, so tries are attempts, not a count of changed blocks.
     */
    private void spread(ServerLevel level, int tries) {
        BlockPos center = arenaCenter();
        int r = (int) arenaRadius();
        for (int i = 0; i < tries; i++) {
            int dx = level.f_46441_.m_188503_(r * 2 + 1) - r;
            int dz = level.f_46441_.m_188503_(r * 2 + 1) - r;
            if (dx * dx + dz * dz > r * r) continue;
            BlockPos at = new BlockPos(center.m_123341_() + dx, center.m_123342_(), center.m_123343_() + dz);
            // x >> 4 and z >> 4 are chunk coordinates; columns whose chunk fails this check are
            // skipped, not read.
            if (!level.m_7232_(at.m_123341_() >> 4, at.m_123343_() >> 4)) continue;

            // Scans from 2 above to 3 below the centre height and breaks on the first match, so
            // each column gets at most one converted block: the highest tagged one with m_60795_
            // true above it.
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos here = at.m_7918_(0, dy, 0);
                BlockState state = level.m_8055_(here);
                BlockState above = level.m_8055_(here.m_7494_());
                if (!above.m_60795_()) continue;
                if (state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144274_)
                        || state.m_204336_(BlockTags.f_13029_)) {
                    level.m_46597_(here, Blocks.f_50450_.m_49966_());
                    level.m_8767_(ParticleTypes.f_123756_, here.m_123341_() + 0.5, here.m_123342_() + 1.0,
                            here.m_123343_() + 0.5, 3, 0.3, 0.1, 0.3, 0.0);
                    break;
                }
            }
        }
    }

    /**
     * Covers the 3x3 columns around the feet: a cooled block at feet level becomes f_50016_, and
     * the block under it becomes the spread block if it passes m_60804_, isn't already that block
     * and has m_155947_ false.
     */
    private void reheat(ServerLevel level) {
        BlockPos feet = this.m_20183_();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos at = feet.m_7918_(dx, 0, dz);
                if (!level.m_7232_(at.m_123341_() >> 4, at.m_123343_() >> 4)) continue;
                if (isCooled(level, at)) {
                    level.m_46597_(at, Blocks.f_50016_.m_49966_());
                }
                BlockPos below = at.m_7495_();
                BlockState state = level.m_8055_(below);
                if (state.m_60804_(level, below) && !state.m_60713_(Blocks.f_50450_)
                        && !state.m_155947_()) {
                    level.m_46597_(below, Blocks.f_50450_.m_49966_());
                }
            }
        }
        level.m_5594_(null, feet, SoundEvents.f_11705_, SoundSource.HOSTILE, 1.4f, 0.5f);
        level.m_8767_(new DustParticleOptions(EMBER, 3.0f), this.m_20185_(), this.m_20186_() + 0.4,
                this.m_20189_(), 60, 1.6, 0.3, 1.6, 0.02);
    }

    private void volley(ServerLevel level, LivingEntity target) {
        Vec3 from = this.m_20182_().m_82520_(0, 1.6, 0);
        for (int i = 0; i < 3; i++) {
            // Each of the three aims 0.6 above the target with x and z offsets of (r - 0.5) × 4,
            // between -2 and 2 blocks, spreading the volley.
            Vec3 to = target.m_20182_().m_82520_(
                    (level.f_46441_.m_188500_() - 0.5) * 4.0, 0.6,
                    (level.f_46441_.m_188500_() - 0.5) * 4.0);
            Vec3 dir = to.m_82546_(from).m_82541_();
            SmallFireball ball = new SmallFireball(level, this, dir.f_82479_, dir.f_82480_, dir.f_82481_);
            // The start is pushed 1.4 blocks along the direction in x and z only, clear of the
            // boss but at launch height.
            ball.m_6034_(from.f_82479_ + dir.f_82479_ * 1.4, from.f_82480_, from.f_82481_ + dir.f_82481_ * 1.4);
            level.m_7967_(ball);
        }
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11874_, SoundSource.HOSTILE, 1.4f, 0.7f);
    }

    private void scorchNearby(ServerLevel level) {
        // Runs only when f_19797_ is a multiple of 20, over entities within 4 blocks of the
        // bounding box.
        if (this.f_19797_ % 20 != 0) return;
        for (LivingEntity near : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(4.0),
                e -> {
                    if (e == this || !e.m_6084_()) return false;
                    if (e instanceof Mob m && m.m_6336_() == MobType.f_21641_) {}
                    return true;
                })) {
            // Server players with m_7500_ or m_5833_ true, and entities with m_20070_ true, are
            // skipped; the others get m_20254_(4).
            if (near instanceof ServerPlayer p && (p.m_7500_() || p.m_5833_())) continue;
            if (near.m_20070_()) continue;
            near.m_20254_(4);
        }
    }

    /** Fait apparaître deux cierges de part et d'autre du boss. */
    private void crown(ServerLevel level) {
        announce("voile.boss.roi_des_cendres.crown");
        // Angles 0 and π place the candles 5 blocks to either side along x, at the boss's height,
        // each with a random yaw; a null creation skips only that candle.
        for (int i = 0; i < 2; i++) {
            Mob candle = VoileEntities.CIERGE.get().m_20615_(level);
            if (candle == null) continue;
            double angle = i * Math.PI;
            candle.m_7678_(this.m_20185_() + Math.cos(angle) * 5.0, this.m_20186_(),
                    this.m_20189_() + Math.sin(angle) * 5.0, level.f_46441_.m_188501_() * 360f, 0f);
            candle.m_6518_(level, level.m_6436_(this.m_20183_()),
                    MobSpawnType.EVENT, null, null);
            level.m_7967_(candle);
        }
        level.m_8767_(new DustParticleOptions(SOOT, 3.0f), this.m_20185_(), this.m_20186_() + 2.0,
                this.m_20189_(), 160, 3.0, 2.0, 3.0, 0.06);
    }

    @Override
    protected void onDefeat(ServerLevel level, List<ServerPlayer> fighters, boolean first) {
        // Cleanup scans the arena disc from 3 above to 4 below the centre height, a band that
        // contains the 2-above to 3-below range spread uses.
        BlockPos center = arenaCenter();
        int r = (int) arenaRadius();
        int healed = 0;

        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > r * r) continue;
                // On ne rend que ce qui brûlait. Le sol d'origine, lui, ne revient pas.
                for (int dy = 3; dy >= -4; dy--) {
                    BlockPos at = new BlockPos(center.m_123341_() + dx, center.m_123342_() + dy,
                            center.m_123343_() + dz);
                    if (!level.m_7232_(at.m_123341_() >> 4, at.m_123343_() >> 4)) continue;
                    BlockState state = level.m_8055_(at);
                    // The spread block becomes f_50730_ and is counted; f_50083_ becomes f_50016_
                    // uncounted.
                    if (state.m_60713_(Blocks.f_50450_)) {
                        level.m_46597_(at, Blocks.f_50730_.m_49966_());
                        healed++;
                    } else if (state.m_60713_(Blocks.f_50083_)) {
                        level.m_46597_(at, Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }

        // Each fighter gets a stack of 2 ECLAT through m_150079_ plus a reward message.
        for (ServerPlayer player : fighters) {
            player.m_150109_().m_150079_(new ItemStack((ItemLike) VoileItems.ECLAT.get(), 2));
            player.m_213846_(Component.m_237115_("voile.boss.roi_des_cendres.reward")
                    .m_130940_(ChatFormatting.GOLD));
        }

        level.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                120, 3.0, 1.0, 3.0, 0.02);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11937_, SoundSource.HOSTILE, 2.0f, 0.5f);
        // Logs only when at least one block was converted.
        if (healed > 0) {
            VoileMod.LOG.debug("Le Roi des Cendres a rendu {} blocs", healed);
        }
    }
}
