// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.capabilities.CapabilityProvider;

/**
 * Base of every entity: position, rotation, motion, ids, level, tick count, persistent data
 * and removal, saved to NBT with its capabilities ("ForgeCaps") and persistent data ("ForgeData").
 */
public abstract class Entity extends CapabilityProvider<Entity>
{
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    private RemovalReason removalReason;
    private int remainingFireTicks;
    private int ticksFrozen;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private boolean invisible;
    private boolean customNameVisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private Component customName;
    private Pose pose = Pose.STANDING;
    private CompoundTag persistentData;

    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public boolean f_19864_;
    public float f_19789_;
    public int f_19802_;
    public boolean f_19862_;
    public boolean f_19794_;

    public Entity(EntityType<?> type, Level level)
    {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.uuid = new UUID(f_19796_.m_188505_(), f_19796_.m_188505_());
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.gatherCapabilities();
    }

    /** Removal reasons. */
    public enum RemovalReason
    {
        /**
         * Only three of the game's removal reasons; its two unload reasons, which do not destroy
         * the entity, are missing.
         */
        KILLED(true),
        DISCARDED(true),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy)
        {
            this.destroy = destroy;
        }

        /** shouldDestroy() */
        public boolean m_146965_()
        {
            return destroy;
        }
    }

    /** defineSynchedData() */
    protected void m_8097_()
    {
    }

    /** readAdditionalSaveData(tag) */
    protected void m_7378_(CompoundTag tag)
    {
    }

    /** addAdditionalSaveData(tag) */
    protected void m_7380_(CompoundTag tag)
    {
    }

    // --- level, ids ---

    /** level() */
    public Level m_9236_()
    {
        return level;
    }

    /** Stand-in: moves the entity to another level (no adding or removing). */
    public void setLevel(Level level)
    {
        this.level = level;
    }

    /** getServer() */
    public MinecraftServer m_20194_()
    {
        return level == null ? null : level.m_7654_();
    }

    /** getType() */
    public EntityType<?> m_6095_()
    {
        return type;
    }

    /** getId() */
    public int m_19879_()
    {
        return id;
    }

    /** getUUID() */
    public UUID m_20148_()
    {
        return uuid;
    }

    /** getStringUUID() */
    public String m_20149_()
    {
        return uuid.toString();
    }

    /** setUUID(uuid) */
    public void m_20084_(UUID uuid)
    {
        this.uuid = uuid;
    }

    /** getPersistentData(): Forge's per-entity data, saved as "ForgeData". */
    public CompoundTag getPersistentData()
    {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // --- position, rotation, motion ---

    /** getX() */
    public final double m_20185_()
    {
        return x;
    }

    /** getY() */
    public final double m_20186_()
    {
        return y;
    }

    /** getZ() */
    public final double m_20189_()
    {
        return z;
    }

    /** getEyeY() */
    public final double m_20188_()
    {
        return y + eyeHeight();
    }

    /** The eye height: 0.85 of the height. */
    private float eyeHeight()
    {
        // Every entity's eye sits at 0.85 of its height with no override; in the game that is only
        // the default, which types such as players replace.
        return m_20206_() * 0.85F;
    }

    /** position() */
    public final Vec3 m_20182_()
    {
        return new Vec3(x, y, z);
    }

    /** getEyePosition() */
    public final Vec3 m_146892_()
    {
        return new Vec3(x, m_20188_(), z);
    }

    /** blockPosition() */
    public BlockPos m_20183_()
    {
        return BlockPos.m_274561_(x, y, z);
    }

    /** chunkPosition() */
    public ChunkPos m_146902_()
    {
        return new ChunkPos(m_20183_());
    }

    /** getBlockX() */
    public int m_146903_()
    {
        return (int) Math.floor(x);
    }

    /** getBlockY() */
    public int m_146904_()
    {
        return (int) Math.floor(y);
    }

    /** getBlockZ() */
    public int m_146907_()
    {
        return (int) Math.floor(z);
    }

    /** setPos(x, y, z) */
    public void m_6034_(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot)
    {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    /** teleportTo(x, y, z) */
    public void m_6021_(double x, double y, double z)
    {
        m_6034_(x, y, z);
    }

    /** getYRot() */
    public float m_146908_()
    {
        return yRot;
    }

    /** setYRot(yRot) */
    public void m_146922_(float yRot)
    {
        this.yRot = yRot;
    }

    /** getXRot() */
    public float m_146909_()
    {
        return xRot;
    }

    /** setXRot(xRot) */
    public void m_146926_(float xRot)
    {
        this.xRot = xRot;
    }

    /** getLookAngle(): unit vector of the view direction. */
    public Vec3 m_20154_()
    {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    /** getDeltaMovement() */
    public Vec3 m_20184_()
    {
        return deltaMovement;
    }

    /** setDeltaMovement(motion) */
    public void m_20256_(Vec3 motion)
    {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z)
    {
        m_20256_(new Vec3(x, y, z));
    }

    /** push(x, y, z) */
    public void m_5997_(double x, double y, double z)
    {
        // Unlike the game's push, this does not also mark the entity as having an impulse to send
        // to clients.
        m_20334_(deltaMovement.f_82479_ + x, deltaMovement.f_82480_ + y, deltaMovement.f_82481_ + z);
    }

    /** onGround() */
    public boolean m_20096_()
    {
        return onGround;
    }

    /** distanceTo(entity) */
    public float m_20270_(Entity other)
    {
        return (float) Math.sqrt(m_20280_(other));
    }

    /** distanceToSqr(entity) */
    public double m_20280_(Entity other)
    {
        return m_20275_(other.x, other.y, other.z);
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z)
    {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr(position) */
    public double m_20238_(Vec3 pos)
    {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    // --- size ---

    /** getDimensions(pose) */
    public EntityDimensions m_6972_(Pose pose)
    {
        return type.m_20680_();
    }

    /** getPose() */
    public Pose m_20089_()
    {
        return pose;
    }

    /** getBbWidth() */
    public float m_20205_()
    {
        return m_6972_(pose).f_20377_;
    }

    /** getBbHeight() */
    public float m_20206_()
    {
        return m_6972_(pose).f_20378_;
    }

    /** onSyncedDataUpdated(key): a synced value changed. */
    public void m_7350_(EntityDataAccessor<?> key)
    {
    }

    /** refreshDimensions(): the size is read from the type and pose each time, so nothing is cached. */
    public void m_6210_()
    {
    }

    /** getBoundingBox() */
    public AABB m_20191_()
    {
        return m_6972_(pose).m_20393_(m_20182_());
    }

    // --- state flags ---

    /** isAlive() */
    public boolean m_6084_()
    {
        return !m_213877_();
    }

    /** isRemoved() */
    public boolean m_213877_()
    {
        return removalReason != null;
    }

    /** remove(reason) */
    public void m_142687_(RemovalReason reason)
    {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (reason.m_146965_()) {
            invalidateCaps();
        }
    }

    /** discard() */
    public void m_146870_()
    {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** isOnFire() */
    public boolean m_6060_()
    {
        return remainingFireTicks > 0 && !m_5825_();
    }

    /** setSecondsOnFire(seconds) */
    public void m_20254_(int seconds)
    {
        // No fire-protection reduction is applied; the game shortens the time for a living entity
        // by the fire protection it wears.
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    /** clearFire() */
    public void m_20095_()
    {
        remainingFireTicks = 0;
    }

    /** fireImmune() */
    public boolean m_5825_()
    {
        return type.m_20672_();
    }

    /** getTicksFrozen() */
    public int m_146888_()
    {
        return ticksFrozen;
    }

    /** setTicksFrozen(ticks) */
    public void m_146917_(int ticks)
    {
        this.ticksFrozen = ticks;
    }

    /** getTicksRequiredToFreeze() */
    public int m_146891_()
    {
        return 140;
    }

    /** setNoGravity(noGravity) */
    public void m_20242_(boolean noGravity)
    {
        this.noGravity = noGravity;
    }

    /** setSilent(silent) */
    public void m_20225_(boolean silent)
    {
        this.silent = silent;
    }

    /** isInvulnerable() */
    public boolean m_20147_()
    {
        return invulnerable;
    }

    /** setInvulnerable(invulnerable) */
    public void m_20331_(boolean invulnerable)
    {
        this.invulnerable = invulnerable;
    }

    /** setInvisible(invisible) */
    public void m_6842_(boolean invisible)
    {
        this.invisible = invisible;
    }

    /** setCustomNameVisible(visible) */
    public void m_20340_(boolean visible)
    {
        this.customNameVisible = visible;
    }

    /** setCustomName(name) */
    public void m_6593_(Component name)
    {
        this.customName = name;
    }

    /** getName() */
    public Component m_7755_()
    {
        return customName != null ? customName : type.m_20676_();
    }

    /** getDisplayName() */
    public Component m_5446_()
    {
        return m_7755_();
    }

    /** isShiftKeyDown() */
    public boolean m_6144_()
    {
        return shiftKeyDown;
    }

    /** setShiftKeyDown(down) */
    public void m_20260_(boolean down)
    {
        this.shiftKeyDown = down;
    }

    /** isCrouching() */
    public boolean m_6047_()
    {
        // Here crouching just follows the shift key; the game reads it from the crouching pose,
        // which need not match the key.
        return shiftKeyDown;
    }

    /** isSprinting() */
    public boolean m_20142_()
    {
        return sprinting;
    }

    /** setSprinting(sprinting) */
    public void m_6858_(boolean sprinting)
    {
        this.sprinting = sprinting;
    }

    /** isSpectator() */
    public boolean m_5833_()
    {
        return false;
    }

    /** getRandom() */
    public RandomSource m_217043_()
    {
        return f_19796_;
    }

    /** isPickable(): whether rays (aim, beams) can hit this entity. */
    public boolean m_6087_()
    {
        return false;
    }

    /** isPushable() */
    public boolean m_6094_()
    {
        return false;
    }

    /** isPushedByFluid() */
    public boolean m_6063_()
    {
        return true;
    }

    /** canChangeDimensions() */
    public boolean m_6072_()
    {
        return true;
    }

    /** isEyeInFluid(tag) */
    public boolean m_204029_(TagKey<Fluid> tag)
    {
        return level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z)).m_205070_(tag);
    }

    /** isInWaterOrRain(): in water here (there is no rain at a position in the stand-in). */
    public boolean m_20070_()
    {
        return level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_);
    }

    /** getTeam(): there is no scoreboard, so no team. */
    public Team m_5647_()
    {
        return null;
    }

    /** isAlliedTo(entity): on the same team. */
    public boolean m_7307_(Entity other)
    {
        Team team = m_5647_();
        // With getTeam always null, this is false for every pair of entities; the game compares
        // scoreboard teams.
        return team != null && team == other.m_5647_();
    }

    /** spawnAtLocation(stack): drops the stack here as an item entity. */
    public ItemEntity m_19983_(ItemStack stack)
    {
        if (stack.m_41619_() || level.f_46443_) {
            return null;
        }
        // No pickup delay is given to the item, unlike the game, which sets the default pickup
        // delay on the dropped item.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    /** resetFallDistance() */
    public void m_183634_()
    {
        f_19789_ = 0.0F;
    }

    // --- damage, sounds ---

    /** damageSources() */
    public DamageSources m_269291_()
    {
        return DamageSources.INSTANCE;
    }

    /** hurt(source, amount): a plain entity takes no damage. */
    public boolean m_6469_(DamageSource source, float amount)
    {
        return false;
    }

    /** isInvulnerableTo(source) */
    public boolean m_6673_(DamageSource source)
    {
        // The source is ignored; the game lets some sources (creative players, those tagged to
        // bypass invulnerability) hurt an invulnerable entity, and also makes fire-immune types
        // immune to fire.
        return m_213877_() || invulnerable;
    }

    /** causeFallDamage(distance, multiplier, source) */
    public boolean m_142535_(float distance, float multiplier, DamageSource source)
    {
        return false;
    }

    /** checkFallDamage(y, onGround, state, pos) */
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos)
    {
        if (onGround) {
            if (f_19789_ > 0.0F) {
                // Hands the distance straight to causeFallDamage with multiplier 1, where the game
                // lets the landed-on block handle the landing, so blocks that soften a fall make
                // no difference here.
                m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            }
            m_183634_();
        } else if (y < 0.0) {
            f_19789_ -= (float) y;
        }
    }

    /** playStepSound(pos, state) */
    protected void m_7355_(BlockPos pos, BlockState state)
    {
    }

    /** playSound(sound, volume, pitch) */
    public void m_5496_(SoundEvent sound, float volume, float pitch)
    {
        if (!silent && level != null) {
            level.m_6263_(null, x, y, z, sound, m_5720_(), volume, pitch);
        }
    }

    /** getSoundSource() */
    public net.minecraft.sounds.SoundSource m_5720_()
    {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    // --- ticking ---

    /** tick(): counts ticks and burning time. */
    public void m_8119_()
    {
        f_19797_++;
        if (f_19802_ > 0) {
            f_19802_--;
        }
        // Burning only counts down here and never hurts; the game damages a burning entity every
        // 20 ticks, outside lava, and a fire-immune one burns out four times as fast.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    /**
     * Stand-in: moves by the current motion. Sideways, the box stops at the first solid block it
     * would enter (that axis of the motion is cleared and f_19862_, horizontal collision, set); then
     * onGround and fall distance are updated from the block below.
     */
    protected void moveByMotion()
    {
        Vec3 motion = deltaMovement;
        if (!noGravity && !onGround) {
            motion = new Vec3(motion.f_82479_, motion.f_82480_ - 0.08, motion.f_82481_);
        }
        double dx = motion.f_82479_;
        double dz = motion.f_82481_;
        if (level != null && !f_19794_) {
            AABB box = m_20191_();
            dx = collide(box, dx, true);
            dz = collide(box.m_82383_(new Vec3(dx, 0.0, 0.0)), dz, false);
        }
        f_19862_ = dx != motion.f_82479_ || dz != motion.f_82481_;
        motion = new Vec3(dx != motion.f_82479_ ? 0.0 : dx, motion.f_82480_, dz != motion.f_82481_ ? 0.0 : dz);
        double nx = x + dx;
        // Upward motion is never blocked, and downward only the single block under the new
        // position is checked, where the game collides the whole box against block shapes on all
        // three axes.
        double ny = y + motion.f_82480_;
        double nz = z + dz;
        boolean ground = false;
        if (level != null && !f_19794_) {
            BlockPos below = BlockPos.m_274561_(nx, ny - 0.01, nz);
            BlockState under = level.m_8055_(below);
            if (!under.m_60795_() && motion.f_82480_ <= 0.0) {
                ground = true;
                ny = Math.max(ny, below.m_123342_() + 1.0);
                motion = new Vec3(motion.f_82479_, 0.0, motion.f_82481_);
            }
            m_7840_(ny - y, ground, under, below);
        }
        m_6034_(nx, ny, nz);
        onGround = ground;
        double friction = ground ? 0.546 : 0.91;
        deltaMovement = new Vec3(motion.f_82479_ * friction, motion.f_82480_ * 0.98, motion.f_82481_ * friction);
    }

    /**
     * How far the box can move along x (or z) before it enters a solid block: the blocks it already
     * overlaps do not stop it, the first column of blocks ahead across its height and depth does.
     */
    private double collide(AABB box, double move, boolean alongX)
    {
        if (move == 0.0) {
            return 0.0;
        }
        double min = alongX ? box.f_82288_ : box.f_82290_;
        double max = alongX ? box.f_82291_ : box.f_82293_;
        double acrossMin = alongX ? box.f_82290_ : box.f_82288_;
        double acrossMax = alongX ? box.f_82293_ : box.f_82291_;
        int y0 = (int) Math.floor(box.f_82289_ + 1.0E-7);
        int y1 = (int) Math.ceil(box.f_82292_ - 1.0E-7) - 1;
        int a0 = (int) Math.floor(acrossMin + 1.0E-7);
        int a1 = (int) Math.ceil(acrossMax - 1.0E-7) - 1;
        int step = move > 0.0 ? 1 : -1;
        int first = move > 0.0 ? (int) Math.ceil(max - 1.0E-7) : (int) Math.floor(min + 1.0E-7) - 1;
        int last = move > 0.0 ? (int) Math.ceil(max + move) - 1 : (int) Math.floor(min + move);
        for (int c = first; step > 0 ? c <= last : c >= last; c += step) {
            for (int by = y0; by <= y1; by++) {
                for (int a = a0; a <= a1; a++) {
                    BlockPos at = alongX ? new BlockPos(c, by, a) : new BlockPos(a, by, c);
                    if (level.m_8055_(at).blocksMotion()) {
                        // A blocking block stops the box at the face of its full cell, not at its
                        // own collision shape as in the game.
                        return move > 0.0 ? Math.max(0.0, c - max) : Math.min(0.0, c + 1 - min);
                    }
                }
            }
        }
        return move;
    }

    // --- NBT ---

    /** saveWithoutId(tag): position, motion, rotation, uuid, "ForgeData", "ForgeCaps", then the subclass data. */
    public CompoundTag m_20240_(CompoundTag tag)
    {
        // Position, motion and rotation go under separate keys here; the game stores them as the
        // lists Pos, Motion and Rotation, so its entity tags don't load into this stub.
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Silent", silent);
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData);
        }
        CompoundTag caps = serializeCaps();
        if (caps != null) {
            tag.m_128365_("ForgeCaps", caps);
        }
        m_7380_(tag);
        return tag;
    }

    /** load(tag): the reverse of saveWithoutId. */
    public void m_20258_(CompoundTag tag)
    {
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = tag.m_128457_("YRot");
        xRot = tag.m_128457_("XRot");
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity");
        silent = tag.m_128471_("Silent");
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData");
        }
        if (tag.m_128441_("ForgeCaps")) {
            deserializeCaps(tag.m_128469_("ForgeCaps"));
        }
        m_7378_(tag);
    }
}
