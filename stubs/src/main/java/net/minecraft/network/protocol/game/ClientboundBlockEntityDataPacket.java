// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity's update tag sent to clients. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener>
{
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag)
    {
        this.pos = pos;
        this.tag = tag;
    }

    /** create(blockEntity): its position and its getUpdateTag(). */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity)
    {
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), blockEntity.m_5995_());
    }

    @Override
    public String toString()
    {
        return "ClientboundBlockEntityDataPacket{" + pos + ", " + tag + "}";
    }
}
