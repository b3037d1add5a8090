// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

/**
 * An entity with health, attributes, effects and equipment. hurt() posts LivingHurtEvent and
 * LivingDamageEvent, death posts LivingDeathEvent then LivingDropsEvent, heal() posts LivingHealEvent.
 */
public abstract class LivingEntity extends Entity
{
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private int swingTime;
    public int f_20916_;
    public int f_20919_;
    public boolean f_20911_;
    public float f_20883_;
    public float f_20884_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private float speed;
    public float f_20900_;
    public float f_20902_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, net.minecraft.world.level.Level level)
    {
        super(type, level);
        this.attributes = new AttributeMap(StandInLoader.attributesOf(type));
        this.health = m_21233_();
    }

    @Override
    protected void m_8097_()
    {
    }

    // --- health ---

    /** getHealth() */
    public float m_21223_()
    {
        return health;
    }

    /** setHealth(health), kept between 0 and the max health. */
    public void m_21153_(float health)
    {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    /** getMaxHealth() */
    public float m_21233_()
    {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** heal(amount): posts LivingHealEvent, then adds the (possibly changed) amount. */
    public void m_5634_(float amount)
    {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        // Forge returns here when the event leaves an amount of zero or less; this stub makes no
        // such check, so a negative amount lowers health.
        if (health > 0.0F) {
            m_21153_(health + event.getAmount());
        }
    }

    @Override
    public boolean m_6084_()
    {
        return !m_213877_() && health > 0.0F;
    }

    // --- attributes ---

    /** getAttribute(attribute) */
    public AttributeInstance m_21051_(Attribute attribute)
    {
        return attributes.m_22146_(attribute);
    }

    /** getAttributeValue(attribute) */
    public double m_21133_(Attribute attribute)
    {
        return attributes.m_22181_(attribute);
    }

    /** getMobType() */
    public MobType m_6336_()
    {
        return MobType.f_21640_;
    }

    // --- effects ---

    /** addEffect(effect): adds it, or upgrades a weaker or shorter one already there. */
    public boolean m_7292_(MobEffectInstance effect)
    {
        // Unlike the real method, this stub makes no canBeAffected check and posts no Forge effect
        // events, so no effect is refused because of the mob's type.
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            effect.m_19544_().addModifiers(this, effect.m_19564_());
            return true;
        }
        if (old.update(effect)) {
            old.m_19544_().removeModifiers(this);
            old.m_19544_().addModifiers(this, old.m_19564_());
            return true;
        }
        return false;
    }

    /** hasEffect(effect) */
    public boolean m_21023_(MobEffect effect)
    {
        return activeEffects.containsKey(effect);
    }

    /** removeEffect(effect) */
    public boolean m_21195_(MobEffect effect)
    {
        // Forge posts a cancelable MobEffectEvent.Remove before removing; this stub removes
        // without posting it.
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) {
            return false;
        }
        effect.removeModifiers(this);
        return true;
    }

    /** removeAllEffects() */
    public boolean m_21219_()
    {
        boolean any = !activeEffects.isEmpty();
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            m_21195_(effect);
        }
        return any;
    }

    private void tickEffects()
    {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        List<MobEffectInstance> ended = new ArrayList<>();
        while (it.hasNext()) {
            MobEffectInstance effect = it.next();
            if (!effect.tick(this)) {
                ended.add(effect);
            }
        }
        for (MobEffectInstance effect : ended) {
            m_21195_(effect.m_19544_());
        }
    }

    // --- equipment ---

    /** getItemBySlot(slot) */
    public ItemStack m_6844_(EquipmentSlot slot)
    {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot(slot, stack) */
    public void m_8061_(EquipmentSlot slot, ItemStack stack)
    {
        equipment.put(slot, stack);
    }

    /** getItemInHand(hand) */
    public ItemStack m_21120_(InteractionHand hand)
    {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand(hand, stack) */
    public void m_21008_(InteractionHand hand, ItemStack stack)
    {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** swing(hand): starts the arm swing (lasts 6 ticks). */
    public void m_6674_(InteractionHand hand)
    {
        // The real method also records the hand and does not restart a swing that is less than
        // half done; here the hand is ignored and every call restarts the swing.
        f_20911_ = true;
        swingTime = 0;
    }

    /** getMainHandItem() */
    public ItemStack m_21205_()
    {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem() */
    public ItemStack m_21206_()
    {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** getUsedItemHand(): no item use is modelled, so the main hand. */
    public InteractionHand m_7655_()
    {
        return InteractionHand.MAIN_HAND;
    }

    /**
     * detectEquipmentUpdates(): when the stack in a slot changed since the last tick, the old stack's
     * attribute modifiers for that slot are taken off and the new one's put on.
     */
    private void detectEquipmentUpdates()
    {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            // Forge also posts LivingEquipmentChangeEvent for each changed slot; no event is
            // posted here.
            if (sameStack(last, now)) {
                continue;
            }
            if (!last.m_41619_()) {
                last.m_41720_().getAttributeModifiers(slot, last)
                        .forEach((attribute, modifier) -> m_21051_(attribute).m_22120_(modifier.m_22209_()));
            }
            if (!now.m_41619_()) {
                now.m_41720_().getAttributeModifiers(slot, now).forEach((attribute, modifier) -> {
                    AttributeInstance instance = m_21051_(attribute);
                    instance.m_22120_(modifier.m_22209_());
                    instance.m_22118_(modifier);
                });
            }
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    /** ItemStack.matches: same item, count and tag. */
    private static boolean sameStack(ItemStack a, ItemStack b)
    {
        if (a.m_41619_() || b.m_41619_()) {
            return a.m_41619_() && b.m_41619_();
        }
        return a.m_41720_() == b.m_41720_() && a.m_41613_() == b.m_41613_()
                && Objects.equals(a.m_41783_(), b.m_41783_());
    }

    /** broadcastBreakEvent(hand): only a client animation. */
    public void m_21190_(InteractionHand hand)
    {
    }

    /** isFallFlying(): elytra flight is not modelled. */
    public boolean m_21255_()
    {
        return false;
    }

    /** onClimbable() */
    public boolean m_6147_()
    {
        return false;
    }

    // --- combat memory ---

    /** getLastHurtByMob() */
    public LivingEntity m_21188_()
    {
        return lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp() */
    public int m_21213_()
    {
        return lastHurtByMobTimestamp;
    }

    /** getLastHurtMob() */
    public LivingEntity m_21214_()
    {
        return lastHurtMob;
    }

    /** getLastHurtMobTimestamp() */
    public int m_21215_()
    {
        return lastHurtMobTimestamp;
    }

    /** setLastHurtMob(entity) */
    public void m_21335_(Entity entity)
    {
        if (entity instanceof LivingEntity living) {
            lastHurtMob = living;
            lastHurtMobTimestamp = f_19797_;
        }
    }

    /** canAttack(target) */
    public boolean m_6779_(LivingEntity target)
    {
        // The real check also refuses players as targets on Peaceful difficulty; this stub goes
        // only by canBeSeenAsEnemy.
        return target.m_142066_();
    }

    /** hasLineOfSight(entity): no solid block between the eyes, within 128 blocks. */
    public boolean m_142582_(Entity entity)
    {
        if (entity.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
        if (from.m_82554_(to) > 128.0) {
            return false;
        }
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    /** canBeSeenAsEnemy() */
    public boolean m_142066_()
    {
        return !m_20147_() && m_6084_();
    }

    @Override
    public boolean m_6087_()
    {
        return !m_213877_();
    }

    /** doHurtTarget(target): a plain living entity does no melee damage. */
    public boolean m_7327_(Entity target)
    {
        m_21335_(target);
        return false;
    }

    /** setSpeed(speed) */
    public void m_7910_(float speed)
    {
        this.speed = speed;
    }

    // --- damage ---

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        // Forge posts LivingAttackEvent before these checks and drops the hit if it is cancelled;
        // no such event is posted here.
        if (m_6673_(source) || m_9236_().f_46443_ || health <= 0.0F) {
            return false;
        }
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_)
                && (m_5825_() || m_21023_(MobEffects.f_19607_))) {
            return false;
        }
        // Here hurtTime is reset and the knockback below is applied on every accepted hit,
        // including a stronger hit inside the invulnerable window; the real method does both only
        // for a fresh hit outside that window.
        f_20916_ = 10;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            lastHurtByMob = living;
            lastHurtByMobTimestamp = f_19797_;
            living.m_21335_(this);
            double dx = attacker.m_20185_() - m_20185_();
            double dz = attacker.m_20189_() - m_20189_();
            m_147240_(0.4, dx, dz);
        }
        if (health <= 0.0F) {
            m_6667_(source);
        }
        return true;
    }

    private void actuallyHurt(DamageSource source, float amount)
    {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return;
        }
        amount = hurt.getAmount();
        if (!source.m_269415_().tags().contains("bypasses_armor")) {
            float armor = (float) m_21133_(Attributes.f_22284_);
            float toughness = (float) m_21133_(Attributes.f_22285_);
            float kept = Math.max(armor / 5.0F, armor - 4.0F * amount / (toughness + 8.0F));
            amount *= 1.0F - Math.min(20.0F, kept) / 25.0F;
        }
        MobEffectInstance resistance = activeEffects.get(MobEffects.f_19606_);
        if (resistance != null) {
            amount *= Math.max(0.0F, 25.0F - (resistance.m_19564_() + 1) * 5.0F) / 25.0F;
        }
        // The real damage path also applies enchantment protection and takes damage from
        // absorption hearts before LivingDamageEvent; this stub does neither.
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0.0F) {
            return;
        }
        m_21153_(health - damage.getAmount());
    }

    /** knockback(strength, x, z): posts LivingKnockBackEvent, then pushes away from (x, z). */
    public void m_147240_(double strength, double x, double z)
    {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        strength = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        double length = Math.sqrt(x * x + z * z);
        if (strength <= 0.0 || length < 1.0E-4) {
            return;
        }
        f_19864_ = true;
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ / 2.0 - x / length * strength,
                m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - z / length * strength);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source)
    {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) {
            return false;
        }
        m_6469_(source, damage);
        return true;
    }

    /** die(source): posts LivingDeathEvent; unless cancelled the entity is dead and drops its loot. */
    public void m_6667_(DamageSource source)
    {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (m_213877_() || dead) {
            return;
        }
        dead = true;
        if (!m_9236_().f_46443_) {
            List<ItemEntity> drops = new ArrayList<>();
            collectDrops(drops);
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, drops))) {
                for (ItemEntity drop : drops) {
                    m_9236_().m_7967_(drop);
                }
            }
        }
    }

    /** Stand-in: the items this entity leaves on death (no loot tables here). */
    protected void collectDrops(List<ItemEntity> drops)
    {
    }

    /** Stand-in: an item entity at this entity's position. */
    protected ItemEntity dropAt(ItemStack stack)
    {
        return new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), stack);
    }

    /** getHurtSound(source) */
    protected SoundEvent m_7975_(DamageSource source)
    {
        return null;
    }

    /** getDeathSound() */
    protected SoundEvent m_5592_()
    {
        return null;
    }

    /** getSoundVolume() */
    protected float m_6121_()
    {
        return 1.0F;
    }

    // --- ticking ---

    @Override
    public void m_8119_()
    {
        double oldX = m_20185_();
        double oldZ = m_20189_();
        super.m_8119_();
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (f_20911_ && ++swingTime >= 6) {
            f_20911_ = false;
            swingTime = 0;
        }
        if (health > m_21233_()) {
            m_21153_(m_21233_());
        }
        if (!m_9236_().f_46443_) {
            detectEquipmentUpdates();
            tickEffects();
        }
        m_8107_();
        f_20884_ = f_20883_;
        f_20883_ = m_146908_();
        double dx = m_20185_() - oldX;
        double dz = m_20189_() - oldZ;
        f_267362_.m_267566_((float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4.0), 0.4F);
        if (health <= 0.0F) {
            f_20919_++;
            if (f_20919_ >= 20 && !m_9236_().f_46443_ && !(this instanceof net.minecraft.world.entity.player.Player)) {
                m_142687_(RemovalReason.KILLED);
            }
        }
    }

    /** aiStep(): server AI, then movement by the motion, then pushing. */
    public void m_8107_()
    {
        if (!m_9236_().f_46443_ && health > 0.0F) {
            m_6140_();
        }
        moveByMotion();
        m_6138_();
    }

    /** serverAiStep() */
    protected void m_6140_()
    {
    }

    /** pushEntities(): pushes the pushable living entities overlapping this one. */
    protected void m_6138_()
    {
        for (LivingEntity other : m_9236_().m_6443_(LivingEntity.class, m_20191_(), e -> e != this && e.m_6094_())) {
            m_7324_(other);
        }
    }

    /** doPush(entity) */
    protected void m_7324_(Entity entity)
    {
        double dx = entity.m_20185_() - m_20185_();
        double dz = entity.m_20189_() - m_20189_();
        double length = Math.sqrt(dx * dx + dz * dz);
        // The real doPush calls entity.push(this), which moves both entities apart by an amount
        // that depends on their distance; here only the other entity moves, by a fixed 0.05 along
        // the line between the centres.
        if (length >= 0.01) {
            entity.m_5997_(dx / length * 0.05, 0.0, dz / length * 0.05);
        }
    }

    @Override
    public boolean m_6094_()
    {
        return m_6084_();
    }

    // --- NBT ---

    @Override
    public void m_7380_(CompoundTag tag)
    {
        tag.m_128350_("Health", health);
        tag.m_128365_("Attributes", attributes.m_22180_());
        // The real game saves ActiveEffects as a list of effect compounds; this stub saves a
        // compound keyed by effect name instead.
        CompoundTag effects = new CompoundTag();
        for (MobEffectInstance effect : activeEffects.values()) {
            effects.m_128365_(effect.m_19544_().toString(), effect.save());
        }
        tag.m_128365_("ActiveEffects", effects);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        attributes.m_22168_(tag.m_128437_("Attributes", 10));
        if (tag.m_128441_("Health")) {
            // The real method loads health through setHealth, which clamps it to the max health;
            // here it is assigned unclamped until the next tick clamps it.
            health = tag.m_128457_("Health");
        }
        CompoundTag effects = tag.m_128469_("ActiveEffects");
        for (String name : effects.m_128431_()) {
            MobEffect effect = MobEffects.byName(name);
            if (effect != null) {
                m_7292_(MobEffectInstance.load(effect, effects.m_128469_(name)));
            }
        }
    }
}
