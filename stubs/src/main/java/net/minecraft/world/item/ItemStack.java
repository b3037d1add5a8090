// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A stack of items: item, count and NBT tag (damage in "Damage", enchantments in "Enchantments",
 * the custom name's JSON in display.Name).
 */
public final class ItemStack
{
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;
    private Component customName;

    public ItemStack(ItemLike item)
    {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count)
    {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of(tag): a stack read from {id, Count, tag}; empty for an unknown item. */
    public static ItemStack m_41712_(CompoundTag saved)
    {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id")));
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, saved.m_128445_("Count"));
        if (saved.m_128441_("tag")) {
            stack.tag = saved.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    /** save(tag): writes {id, Count, tag} into tag. */
    public CompoundTag m_41739_(CompoundTag saved)
    {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        saved.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        saved.m_128344_("Count", (byte) count);
        if (tag != null) {
            saved.m_128365_("tag", tag.m_6426_());
        }
        return saved;
    }

    /** isEmpty() */
    public boolean m_41619_()
    {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem(): air when empty. */
    public Item m_41720_()
    {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** is(item) */
    public boolean m_150930_(Item other)
    {
        return m_41720_() == other;
    }

    /** is(tag) */
    public boolean m_204117_(TagKey<Item> itemTag)
    {
        return m_41720_().hasTag(itemTag);
    }

    /** getCount() */
    public int m_41613_()
    {
        return m_41619_() ? 0 : count;
    }

    /** setCount(count) */
    public void m_41764_(int count)
    {
        this.count = count;
    }

    /** shrink(amount) */
    public void m_41774_(int amount)
    {
        m_41764_(count - amount);
    }

    /** getMaxStackSize() */
    public int m_41741_()
    {
        return m_41720_().maxStackSize;
    }

    /** copy() */
    public ItemStack m_41777_()
    {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.customName = customName;
        return copy;
    }

    /** hasTag() */
    public boolean m_41782_()
    {
        return !m_41619_() && tag != null;
    }

    /** getTag(): null when the stack has none. */
    public CompoundTag m_41783_()
    {
        return tag;
    }

    /** getOrCreateTag() */
    public CompoundTag m_41784_()
    {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** getHoverName(): the custom name, else the item's name. */
    public Component m_41786_()
    {
        return customName != null ? customName : m_41720_().m_7626_(this);
    }

    /** setHoverName(name) */
    public ItemStack m_41714_(Component name)
    {
        this.customName = name;
        CompoundTag display = m_41784_().m_128469_("display");
        display.m_128359_("Name", Component.Serializer.m_130703_(name));
        m_41784_().m_128365_("display", display);
        return this;
    }

    /** enchant(enchantment, level): adds {id, lvl} to the "Enchantments" list. */
    public void m_41663_(Enchantment enchantment, int level)
    {
        ListTag list = m_41784_().m_128437_("Enchantments", 10);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", enchantment.id());
        entry.m_128376_("lvl", (short) level);
        list.add(entry);
        m_41784_().m_128365_("Enchantments", list);
    }

    /**
     * hurtAndBreak(amount, entity, onBroken): adds damage to a damageable item (not for creative players);
     * at its durability the stack breaks: onBroken runs, one item is used up and the damage resets.
     */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken)
    {
        if (!m_41720_().m_41465_() || entity instanceof Player player && player.m_7500_()) {
            return;
        }
        int damage = (tag == null ? 0 : tag.m_128451_("Damage")) + amount;
        m_41784_().m_128405_("Damage", damage);
        if (damage >= m_41720_().maxDamage) {
            onBroken.accept(entity);
            m_41774_(1);
            tag.m_128405_("Damage", 0);
        }
    }

    @Override
    public String toString()
    {
        return m_41613_() + " " + m_41720_();
    }
}
