// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** An item type. Its name is "item.<namespace>.<path>" of its registry id. */
public class Item implements ItemLike
{
    /** BASE_ATTACK_DAMAGE_UUID */
    protected static final UUID f_41374_ = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    /** BASE_ATTACK_SPEED_UUID */
    protected static final UUID f_41375_ = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");

    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    final int maxStackSize;
    final int maxDamage;
    final Rarity rarity;
    final boolean fireResistant;
    final Item craftingRemainingItem;
    final Set<TagKey<Item>> tags = new HashSet<>();

    public Item(Properties properties)
    {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    /** byBlock(block): the item placing the block, or air. */
    public static Item m_41439_(Block block)
    {
        return BY_BLOCK.getOrDefault(block, Items.f_41852_);
    }

    /** Stand-in: BlockItem records itself as the item of its block. */
    static void registerBlockItem(Block block, Item item)
    {
        BY_BLOCK.put(block, item);
    }

    @Override
    public Item m_5456_()
    {
        return this;
    }

    /** use(level, player, hand): a right click in the air with the item. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** useOn(context): a right click on a block the block itself did not take. */
    public InteractionResult m_6225_(UseOnContext context)
    {
        return InteractionResult.PASS;
    }

    /** getPlayerPOVHitResult(level, player, fluidMode): the block the player aims at, within Forge's block reach of 4.5. */
    protected static BlockHitResult m_41435_(Level level, Player player, ClipContext.Fluid fluidMode)
    {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(4.5));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, fluidMode, player));
    }

    /** interactLivingEntity(stack, player, target, hand): a right click on a living entity. */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand)
    {
        return InteractionResult.PASS;
    }

    /** appendHoverText(stack, level, tooltip, flag) */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
    {
    }

    /** canBeDepleted(): the item has durability. */
    public boolean m_41465_()
    {
        return maxDamage > 0;
    }

    /** isValidRepairItem(stack, repair) */
    public boolean m_6832_(ItemStack stack, ItemStack repair)
    {
        return false;
    }

    /** getName(stack) */
    public Component m_7626_(ItemStack stack)
    {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return Component.m_237115_(id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_());
    }

    /** getAttributeModifiers(slot, stack) (Forge): none for a plain item. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack)
    {
        return ImmutableMultimap.of();
    }

    @Override
    public String toString()
    {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered_item" : id.m_135815_();
    }

    /** Stand-in: whether the item is in the tag. */
    public boolean hasTag(TagKey<Item> tag)
    {
        return tags.contains(tag);
    }

    /** Item properties, built fluently. */
    public static class Properties
    {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        Item craftingRemainingItem;

        /** stacksTo(size) */
        public Properties m_41487_(int size)
        {
            if (maxDamage > 0) {
                throw new RuntimeException("Unable to have damage AND stack.");
            }
            this.maxStackSize = size;
            return this;
        }

        /** defaultDurability(damage): durability unless one is set. */
        public Properties m_41499_(int damage)
        {
            return maxDamage == 0 ? m_41503_(damage) : this;
        }

        /** durability(damage): a damageable item stacks to 1. */
        public Properties m_41503_(int damage)
        {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        /** craftRemainder(item) */
        public Properties m_41495_(Item item)
        {
            this.craftingRemainingItem = item;
            return this;
        }

        /** rarity(rarity) */
        public Properties m_41497_(Rarity rarity)
        {
            this.rarity = rarity;
            return this;
        }

        /** fireResistant() */
        public Properties m_41486_()
        {
            this.fireResistant = true;
            return this;
        }
    }
}
