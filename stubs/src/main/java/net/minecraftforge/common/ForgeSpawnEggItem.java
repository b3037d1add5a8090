// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

/** A spawn egg that takes its entity type lazily, so it can be made before entity types are registered. */
public class ForgeSpawnEggItem extends Item
{
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;
    private final int backgroundColor;
    private final int highlightColor;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor,
                             int highlightColor, Item.Properties props)
    {
        super(props);
        this.typeSupplier = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /**
     * useOn(context), as SpawnEggItem: a mob of the egg's type on the clicked face (in the clicked block
     * when it has no collision), offered to MobSpawnEvent.FinalizeSpawn as a SPAWN_EGG spawn; unless the
     * spawn is cancelled it is finalized and added, and the egg is spent.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        if (!(context.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos clicked = context.m_8083_();
        BlockState state = level.m_8055_(clicked);
        BlockPos pos = state.blocksMotion() ? clicked.m_121945_(context.m_43719_()) : clicked;
        Mob mob = typeSupplier.get().m_20615_(level);
        if (mob != null) {
            mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                    level.f_46441_.m_188501_() * 360.0F, 0.0F);
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, mob.m_20185_(),
                    mob.m_20186_(), mob.m_20189_(), MobSpawnType.SPAWN_EGG);
            MinecraftForge.EVENT_BUS.post(event);
            if (!event.isSpawnCancelled()) {
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.SPAWN_EGG, null, null);
                if (level.m_7967_(mob)) {
                    context.m_43722_().m_41774_(1);
                }
            }
        }
        return InteractionResult.CONSUME;
    }
}
