// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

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
