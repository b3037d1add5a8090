// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** A bucket holding a fluid. */
public class BucketItem extends Item
{
    private final Supplier<? extends Fluid> fluid;

    /** Forge's constructor, taking the fluid lazily. */
    public BucketItem(Supplier<? extends Fluid> fluid, Item.Properties properties)
    {
        super(properties);
        this.fluid = fluid;
    }

    /**
     * use(level, player, hand): pours the fluid's source block against the face of the block the player
     * aims at, if that place can be replaced; the player gets the empty bucket back (a creative player
     * keeps the full one).
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.NONE);
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.m_19098_(stack);
        }
        BlockPos pos = hit.m_82425_().m_121945_(hit.m_82434_());
        if (!level.m_8055_(pos).m_247087_()) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.f_46443_) {
            level.m_7731_(pos, fluid.get().m_76145_().m_76188_(), 11);
        }
        return InteractionResultHolder.m_19092_(player.m_7500_() ? stack : new ItemStack(Items.f_42446_), level.f_46443_);
    }
}
