// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * A player: profile, inventory, item cooldowns, open menu. tick() posts PlayerTickEvent START and
 * END around the living tick. Messages shown to the player are recorded in {@link #messages}.
 */
public abstract class Player extends LivingEntity
{
    /** Stand-in: every message shown to this player (system chat and action bar), in order. */
    public final List<Component> messages = new ArrayList<>();
    /** Stand-in: game mode flags (creative / spectator); survival when both are false. */
    public boolean creative;
    public boolean spectator;

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile)
    {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.f_36096_ = new InventoryMenu();
        m_20084_(profile.getId());
        m_21051_(Attributes.f_22279_).m_22100_(0.1);
        m_21051_(Attributes.f_22281_).m_22100_(1.0);
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    /** getGameProfile() */
    public GameProfile m_36316_()
    {
        return gameProfile;
    }

    /** getInventory() */
    public Inventory m_150109_()
    {
        return inventory;
    }

    /** getCooldowns() */
    public ItemCooldowns m_36335_()
    {
        return cooldowns;
    }

    /** isCreative() */
    public boolean m_7500_()
    {
        return creative;
    }

    @Override
    public boolean m_5833_()
    {
        return spectator;
    }

    @Override
    public boolean m_142066_()
    {
        return !creative && !spectator && super.m_142066_();
    }

    @Override
    public Component m_7755_()
    {
        return Component.m_237113_(gameProfile.getName());
    }

    /** displayClientMessage(message, actionBar): recorded in messages. */
    public void m_5661_(Component message, boolean actionBar)
    {
        messages.add(message);
    }

    /** sendSystemMessage(message): recorded in messages. */
    public void m_213846_(Component message)
    {
        messages.add(message);
    }

    /** playNotifySound(sound, source, volume, pitch): heard by this player's client only; nothing is played here. */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch)
    {
    }

    // --- combat ---

    /**
     * attack(target): the melee blow. The target is hurt by the ATTACK_DAMAGE value (the main-hand
     * item's modifiers are in it) with the player-attack source; a hit records the last hurt mob.
     * No crits, sweeps or knockback here.
     */
    public void m_5706_(Entity target)
    {
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (damage > 0.0F && target.m_6469_(m_269291_().m_269075_(this), damage)) {
            m_21335_(target);
        }
    }

    // --- items ---

    @Override
    public ItemStack m_6844_(EquipmentSlot slot)
    {
        return inventory.m_8020_(slotIndex(slot));
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack)
    {
        inventory.m_6836_(slotIndex(slot), stack);
    }

    private int slotIndex(EquipmentSlot slot)
    {
        return switch (slot) {
            case MAINHAND -> inventory.selected;
            case OFFHAND -> Inventory.offhandSlot();
            case FEET -> Inventory.armorSlot(0);
            case LEGS -> Inventory.armorSlot(1);
            case CHEST -> Inventory.armorSlot(2);
            case HEAD -> Inventory.armorSlot(3);
        };
    }

    /** drop(stack, includeThrowerName): drops the stack in front of the player. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName)
    {
        return m_7197_(stack, false, includeThrowerName);
    }

    /** drop(stack, dropAround, includeThrowerName): the item entity, not yet in the level. */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName)
    {
        if (stack.m_41619_()) {
            return null;
        }
        return new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
    }

    @Override
    protected void collectDrops(List<ItemEntity> drops)
    {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                drops.add(dropAt(stack));
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    // --- ticking, NBT ---

    @Override
    public void m_8119_()
    {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.save());
        tag.m_128405_("SelectedItemSlot", inventory.selected);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        inventory.load(tag.m_128469_("Inventory"));
        inventory.selected = tag.m_128451_("SelectedItemSlot");
    }
}
