// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent
{
    private final InteractionHand hand;
    private final BlockPos pos;

    public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos)
    {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    public InteractionHand getHand()
    {
        return hand;
    }

    public BlockPos getPos()
    {
        return pos;
    }

    public Level getLevel()
    {
        return getEntity().m_9236_();
    }

    /** Posted when a player right-clicks a block; canceling skips the block's and the item's use. */
    public static class RightClickBlock extends PlayerInteractEvent
    {
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos)
        {
            super(player, hand, pos);
        }
    }
}
