// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A hostile mob. */
public abstract class Monster extends PathfinderMob implements Enemy
{
    protected Monster(EntityType<? extends Monster> type, Level level)
    {
        super(type, level);
        this.f_21364_ = 5;
    }

    /** createMonsterAttributes() */
    public static AttributeSupplier.Builder m_33035_()
    {
        // Unlike Forge, which builds this on the living and mob defaults and adds its own
        // attributes such as swim speed and gravity, this stub lists only these.
        return new AttributeSupplier.Builder()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_)
                .m_22268_(Attributes.f_22277_, 16.0)
                .m_22266_(Attributes.f_22282_)
                .m_22266_(Attributes.f_22281_);
    }

    @Override
    public SoundSource m_5720_()
    {
        return SoundSource.HOSTILE;
    }
}
