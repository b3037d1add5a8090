// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A kind of entity: how to create it, its category, size and name. */
public class EntityType<T extends Entity>
{
    public static final EntityType<AreaEffectCloud> f_20476_ =
            Builder.<AreaEffectCloud>m_20704_(AreaEffectCloud::new, MobCategory.MISC).m_20699_(6.0F, 0.5F).m_20719_().m_20712_("area_effect_cloud");
    public static final EntityType<ArmorStand> f_20529_ =
            Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20699_(0.5F, 1.975F).m_20712_("armor_stand");
    public static final EntityType<ItemEntity> f_20461_ =
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item");
    public static final EntityType<Player> f_20532_ =
            Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");
    public static final EntityType<SmallFireball> f_20527_ =
            Builder.<SmallFireball>m_20704_(SmallFireball::new, MobCategory.MISC).m_20699_(0.3125F, 0.3125F).m_20712_("small_fireball");
    public static final EntityType<IronGolem> f_20460_ =
            Builder.m_20704_(IronGolem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F).m_20712_("iron_golem");
    public static final EntityType<LightningBolt> f_20465_ =
            Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F).m_20712_("lightning_bolt");
    public static final EntityType<WanderingTrader> f_20494_ =
            Builder.m_20704_(WanderingTrader::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20712_("wandering_trader");
    public static final EntityType<Wolf> f_20499_ =
            Builder.m_20704_(Wolf::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F).m_20712_("wolf");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, String name)
    {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.name = name;
    }

    /** create(level): a new entity of this type, not yet added to the level. */
    public T m_20615_(Level level)
    {
        return factory.create(this, level);
    }

    /** getDimensions() */
    public EntityDimensions m_20680_()
    {
        return dimensions;
    }

    /** fireImmune() */
    public boolean m_20672_()
    {
        return fireImmune;
    }

    /** getDescription() */
    public Component m_20676_()
    {
        // The key here is "entity." plus the build name, for example "entity.wolf" for the wolf
        // type; the real class takes it from the registry id, which carries the namespace, giving
        // "entity.minecraft.wolf".
        return Component.m_237115_("entity." + name.replace(':', '.'));
    }

    /** getAABB(x, y, z): the box this type would fill standing at that point. */
    public AABB m_20585_(double x, double y, double z)
    {
        float half = dimensions.f_20377_ / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.f_20378_, z + half);
    }

    @Override
    public String toString()
    {
        return name;
    }

    /** Creates the entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity>
    {
        T create(EntityType<T> type, Level level);
    }

    /** Builder.of(factory, category).sized(w, h) ... build(name). */
    public static class Builder<T extends Entity>
    {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category)
        {
            this.factory = factory;
            this.category = category;
        }

        /** of(factory, category) */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category)
        {
            return new Builder<>(factory, category);
        }

        /** sized(width, height) */
        public Builder<T> m_20699_(float width, float height)
        {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** clientTrackingRange(range): only used by the client tracker, nothing to keep here. */
        public Builder<T> m_20702_(int range)
        {
            return this;
        }

        /** fireImmune() */
        public Builder<T> m_20719_()
        {
            this.fireImmune = true;
            return this;
        }

        /** build(name) */
        public EntityType<T> m_20712_(String name)
        {
            return new EntityType<>(factory, category, dimensions, fireImmune, name);
        }
    }
}
