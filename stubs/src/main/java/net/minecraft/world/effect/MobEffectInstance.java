// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/** An effect on an entity: level (amplifier) and remaining duration in ticks. */
public class MobEffectInstance
{
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier)
    {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible)
    {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    /** getEffect() */
    public MobEffect m_19544_()
    {
        return effect;
    }

    /** getAmplifier() */
    public int m_19564_()
    {
        return amplifier;
    }

    /** Stand-in (update): takes a stronger level, or a longer duration at the same level; true if changed. */
    public boolean update(MobEffectInstance other)
    {
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
        } else {
            return false;
        }
        ambient = other.ambient;
        visible = other.visible;
        return true;
    }

    /** Stand-in (tick): acts on the entity when due, counts down; false once over. */
    public boolean tick(LivingEntity entity)
    {
        if (duration <= 0) {
            return false;
        }
        if (effect.m_6584_(duration, amplifier)) {
            effect.m_6742_(entity, amplifier);
        }
        duration--;
        return duration > 0;
    }

    /** Stand-in (save): the NBT of this instance. */
    public CompoundTag save()
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Amplifier", amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        return tag;
    }

    /** Stand-in (load): the instance saved in tag. */
    public static MobEffectInstance load(MobEffect effect, CompoundTag tag)
    {
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"),
                tag.m_128471_("Ambient"), tag.m_128471_("ShowParticles"));
    }
}
