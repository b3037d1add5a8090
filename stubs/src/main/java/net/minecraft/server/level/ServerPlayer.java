// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * The server's player. No network: {@link #f_8906_} records what would be sent, messages are kept
 * in {@link Player#messages}.
 */
public class ServerPlayer extends Player
{
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile)
    {
        super(level, BlockPos.m_274561_(0.0, 0.0, 0.0), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    /** Stand-in: the player of an account id and name. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, java.util.UUID id, String name)
    {
        this(server, level, new GameProfile(id, name));
    }

    /** serverLevel() */
    public ServerLevel m_284548_()
    {
        return (ServerLevel) m_9236_();
    }

    /** createCommandSourceStack(): a command source for this player, at its server permission level. */
    public CommandSourceStack m_20203_()
    {
        return new CommandSourceStack(this, f_8924_.m_129944_(m_36316_()), f_8924_);
    }

    /** getAdvancements() */
    public PlayerAdvancements m_8960_()
    {
        return f_8924_.m_6846_().m_11296_(this);
    }

    /** hasDisconnected() */
    public boolean m_9232_()
    {
        return disconnected;
    }

    /** disconnect(): marks the player as gone (called by the player list on logout). */
    public void m_9230_()
    {
        this.disconnected = true;
    }

    /**
     * restoreFrom(old, keepEverything): what a respawned player takes from the old one. Forge keeps
     * the "PlayerPersisted" part of the persistent data (the player list copies the rest when
     * keepEverything).
     */
    public void m_9015_(ServerPlayer old, boolean keepEverything)
    {
        CompoundTag data = old.getPersistentData();
        if (data.m_128441_("PlayerPersisted")) {
            getPersistentData().m_128365_("PlayerPersisted", data.m_128469_("PlayerPersisted"));
        }
    }

    /** drop(stack, dropAround, includeThrowerName): the item entity, added to the level. */
    @Override
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName)
    {
        ItemEntity item = super.m_7197_(stack, dropAround, includeThrowerName);
        if (item != null) {
            m_9236_().m_7967_(item);
        }
        return item;
    }

    /**
     * Stand-in for ServerPlayerGameMode.useItem: a right click in the air. Nothing while the item
     * cools down; otherwise Item.use, and the stack it hands back takes the hand's place.
     */
    public InteractionResult useItem(InteractionHand hand)
    {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_36335_().isOnCooldown(stack.m_41720_())) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        ItemStack after = result.m_19095_();
        if (after != stack || after.m_41619_()) {
            m_21008_(hand, after.m_41619_() ? ItemStack.f_41583_ : after);
        }
        return result.m_19089_();
    }

    /**
     * Stand-in for Player.interactOn: a right click on an entity. A living one is offered to the
     * item in hand (Item.interactLivingEntity).
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand)
    {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || !(target instanceof LivingEntity living)) {
            return InteractionResult.PASS;
        }
        return stack.m_41720_().m_6880_(stack, this, living, hand);
    }

    /**
     * Stand-in for ServerPlayerGameMode.useItemOn: a right click on the top face of the block at pos.
     * Posts PlayerInteractEvent.RightClickBlock; unless it is canceled, and unless the player sneaks
     * with something in hand, the block's use runs. When the block does not take it, the held item's
     * useOn runs (not while the item cools down; a creative player keeps the stack's count).
     */
    public InteractionResult useItemOn(BlockPos pos, InteractionHand hand)
    {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, pos))) {
            return InteractionResult.FAIL;
        }
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        if (!m_6144_() || (m_21205_().m_41619_() && m_21206_().m_41619_())) {
            BlockState state = m_9236_().m_8055_(pos);
            InteractionResult result = state.m_60734_().m_6227_(state, m_9236_(), pos, this, hand, hit);
            if (result.m_19077_()) {
                return result;
            }
        }
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_36335_().isOnCooldown(stack.m_41720_())) {
            return InteractionResult.PASS;
        }
        int count = stack.m_41613_();
        InteractionResult result = stack.m_41720_().m_6225_(new UseOnContext(this, hand, hit));
        if (m_7500_()) {
            stack.m_41764_(count);
        }
        return result;
    }

    /**
     * Stand-in for ServerPlayerGameMode.destroyBlock: posts BlockEvent.BreakEvent; unless it is
     * canceled, the block is removed. Returns whether it was.
     */
    public boolean destroyBlock(BlockPos pos)
    {
        BlockState state = m_9236_().m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(m_9236_(), pos, state, this))) {
            return false;
        }
        return m_9236_().m_7471_(pos, false);
    }

    /** teleportTo(level, x, y, z, yRot, xRot): moves the player, changing level if needed. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot)
    {
        ServerLevel from = m_284548_();
        m_7678_(x, y, z, yRot, xRot);
        if (level != from) {
            from.removePlayer(this);
            setLevel(level);
            level.m_7967_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
    }
}
