// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data and ticking for one block; created by the Level for EntityBlock blocks. */
public abstract class BlockEntity
{
    private final BlockEntityType<?> type;
    /** level */
    protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    private BlockState blockState;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state)
    {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** getBlockPos() */
    public BlockPos m_58899_()
    {
        return f_58858_;
    }

    /** getBlockState() */
    public BlockState m_58900_()
    {
        return blockState;
    }

    /** getType() */
    public BlockEntityType<?> m_58903_()
    {
        return type;
    }

    /** setLevel(level) */
    public void m_142339_(Level level)
    {
        this.f_58857_ = level;
    }

    /** Stand-in: the Level keeps the state current when the block's state changes. */
    public void setBlockState(BlockState state)
    {
        this.blockState = state;
    }

    /** setChanged(): the stand-in does not save chunks, so there is nothing to mark. */
    public void m_6596_()
    {
    }

    /** saveAdditional(tag) */
    protected void m_183515_(CompoundTag tag)
    {
    }

    /** load(tag) */
    public void m_142466_(CompoundTag tag)
    {
    }

    /** getUpdateTag(): what a client receives with the chunk. */
    public CompoundTag m_5995_()
    {
        return new CompoundTag();
    }

    /** getUpdatePacket(): null when the block entity sends no update. */
    public Packet<ClientGamePacketListener> m_58483_()
    {
        return null;
    }

    /** onLoad() (Forge): called by the Level once the block entity is in it. */
    public void onLoad()
    {
    }

    /** setRemoved() */
    public void m_7651_()
    {
        this.removed = true;
    }

    /** isRemoved() */
    public boolean m_58901_()
    {
        return removed;
    }
}
