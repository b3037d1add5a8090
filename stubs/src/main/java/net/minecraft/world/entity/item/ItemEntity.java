// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack lying in the world; it despawns after 6000 ticks. */
public class ItemEntity extends Entity
{
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.f_41583_;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level)
    {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack)
    {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    /** getItem() */
    public ItemStack m_32055_()
    {
        return item;
    }

    /** setItem(stack) */
    public void m_32045_(ItemStack stack)
    {
        this.item = stack;
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        moveByMotion();
        // Every item despawns at the fixed 6000 ticks here, while Forge reads each item's own
        // lifespan.
        if (++age >= LIFETIME && !m_9236_().f_46443_) {
            m_146870_();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        // Only age and item are saved in this stub; the real class also saves health, pickup
        // delay, thrower and owner.
        tag.m_128405_("Age", age);
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        age = tag.m_128451_("Age");
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }
}
