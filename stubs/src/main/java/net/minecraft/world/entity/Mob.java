// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

/** A living entity with AI: goal and target selectors, navigation, move and look controls, a target. */
public abstract class Mob extends LivingEntity
{
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected MoveControl f_21342_;
    protected int f_21364_;
    private final LookControl lookControl;
    private final PathNavigation navigation;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<BlockPathTypes, Float> pathfindingMalus = new HashMap<>();
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level)
    {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = m_6037_(level);
        if (level != null && !level.f_46443_) {
            m_8099_();
        }
    }

    /** registerGoals() */
    protected void m_8099_()
    {
    }

    /** createNavigation(level) */
    protected PathNavigation m_6037_(Level level)
    {
        return new PathNavigation(this, level);
    }

    /** getNavigation() */
    public PathNavigation m_21573_()
    {
        return navigation;
    }

    /** getMoveControl() */
    public MoveControl m_21566_()
    {
        return f_21342_;
    }

    /** getLookControl() */
    public LookControl m_21563_()
    {
        return lookControl;
    }

    /** getMaxHeadXRot() */
    public int m_8132_()
    {
        return 40;
    }

    /** getTarget() */
    public LivingEntity m_5448_()
    {
        return target;
    }

    /** setTarget(target) */
    public void m_6710_(LivingEntity target)
    {
        this.target = target;
    }

    /** isNoAi() */
    public boolean m_21525_()
    {
        return noAi;
    }

    /** setNoAi(noAi) */
    public void m_21557_(boolean noAi)
    {
        this.noAi = noAi;
    }

    /** setPersistenceRequired() */
    public void m_21530_()
    {
        this.persistenceRequired = true;
    }

    /** removeWhenFarAway(distanceSqr) */
    public boolean m_6785_(double distanceSqr)
    {
        return true;
    }

    /** isSunBurnTick() */
    protected boolean m_21527_()
    {
        return false;
    }

    /** setDropChance(slot, chance) */
    public void m_21409_(EquipmentSlot slot, float chance)
    {
        dropChances.put(slot, chance);
    }

    /** setPathfindingMalus(type, malus) */
    public void m_21441_(BlockPathTypes type, float malus)
    {
        pathfindingMalus.put(type, malus);
    }

    /** getAmbientSound() */
    protected SoundEvent m_7515_()
    {
        return null;
    }

    /** finalizeSpawn(level, difficulty, reason, data, tag) */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData data, CompoundTag tag)
    {
        return data;
    }

    /** customServerAiStep() */
    protected void m_8024_()
    {
    }

    /** serverAiStep(): targets, goals, navigation, custom step, controls. */
    @Override
    protected void m_6140_()
    {
        if (noAi) {
            return;
        }
        // The real method fully ticks both selectors only on alternate ticks and also ticks
        // sensing and the jump control; this stub ticks everything on every call.
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
        m_8024_();
        f_21342_.m_8126_();
        lookControl.tick();
    }

    /** doHurtTarget(target): hits with the ATTACK_DAMAGE attribute. */
    @Override
    public boolean m_7327_(Entity target)
    {
        // The real method also adds enchantment damage, knockback and fire aspect; this stub deals
        // only the attribute value.
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = target.m_6469_(m_269291_().m_269333_(this), damage);
        m_21335_(target);
        return hurt;
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // The real checkDespawn also despawns a mob at random beyond 32 blocks once it has been
        // idle long enough; this stub applies only the 128-block limit.
        if (!m_9236_().f_46443_ && !persistenceRequired && m_6084_()) {
            Player nearest = m_9236_().m_45930_(this, -1.0);
            if (nearest != null) {
                double distance = nearest.m_20280_(this);
                if (distance > 128.0 * 128.0 && m_6785_(distance)) {
                    m_146870_();
                }
            }
        }
    }

    @Override
    protected void collectDrops(List<ItemEntity> drops)
    {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = dropChances.getOrDefault(slot, 0.085F);
            // Vanilla also requires a recent player hit unless the chance exceeds 1, and skips
            // items with Curse of Vanishing; this stub checks neither.
            if (!stack.m_41619_() && f_19796_.m_188501_() < chance) {
                drops.add(dropAt(stack));
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("NoAI", noAi);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
