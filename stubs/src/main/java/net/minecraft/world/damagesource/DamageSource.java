// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** One instance of damage: its type, the entity that dealt it directly and the one responsible. */
public class DamageSource
{
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity)
    {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** type() */
    public DamageType m_269415_()
    {
        return type;
    }

    /** getMsgId() */
    public String m_19385_()
    {
        return type.msgId();
    }

    /** getEntity(): the entity responsible. */
    public Entity m_7639_()
    {
        return causingEntity;
    }

    /** getDirectEntity() */
    public Entity m_7640_()
    {
        return directEntity;
    }

    /** isCreativePlayer() */
    public boolean m_19390_()
    {
        return causingEntity instanceof net.minecraft.world.entity.player.Player player && player.m_7500_();
    }

    /** is(key) */
    public boolean m_276093_(ResourceKey<DamageType> key)
    {
        return type.key() == key;
    }

    /** is(tag) */
    public boolean m_269533_(TagKey<DamageType> tag)
    {
        return type.tags().contains(tag.location().m_135815_());
    }

    @Override
    public String toString()
    {
        return "DamageSource (" + type.msgId() + ")";
    }
}
