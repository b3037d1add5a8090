// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;

/** What a block does; Block adds its states. The Level calls these hooks. */
public abstract class BlockBehaviour
{
    final Properties properties;

    protected BlockBehaviour(Properties properties)
    {
        this.properties = properties;
    }

    /** getRenderShape(state) */
    public RenderShape m_7514_(BlockState state)
    {
        return RenderShape.MODEL;
    }

    /** use(state, level, pos, player, hand, hit): a right click on the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit)
    {
        return InteractionResult.PASS;
    }

    /** onPlace(state, level, pos, oldState, movedByPiston): the block was just set. */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston)
    {
    }

    /** onRemove(state, level, pos, newState, movedByPiston): drops the block entity when the block changes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston)
    {
        if (state.m_60734_() instanceof EntityBlock && !state.m_60713_(newState.m_60734_())) {
            level.m_46747_(pos);
        }
    }

    /** neighborChanged(state, level, pos, neighbourBlock, neighbourPos, movedByPiston) */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbourBlock, BlockPos neighbourPos,
                        boolean movedByPiston)
    {
    }

    /** propagatesSkylightDown(state, level, pos) */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos)
    {
        return !properties.canOcclude || !properties.hasCollision;
    }

    /** isPathfindable(state, level, pos, type) */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type)
    {
        return !properties.hasCollision;
    }

    /** getFluidState(state): no fluid unless the block is a liquid. */
    public FluidState m_5888_(BlockState state)
    {
        return Fluids.f_76191_.m_76145_();
    }

    /** Block properties, built fluently. */
    public static class Properties
    {
        MapColor mapColor;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        float destroyTime;
        float explosionResistance;
        SoundType soundType;
        boolean canOcclude = true;
        boolean hasCollision = true;
        boolean replaceable;
        boolean noLootTable;
        PushReaction pushReaction = PushReaction.NORMAL;

        private Properties()
        {
        }

        /** of() */
        public static Properties m_284310_()
        {
            return new Properties();
        }

        /** copy(block): the same properties as an existing block. */
        public static Properties m_60926_(BlockBehaviour block)
        {
            Properties from = block.properties;
            Properties p = new Properties();
            p.mapColor = from.mapColor;
            p.lightEmission = from.lightEmission;
            p.destroyTime = from.destroyTime;
            p.explosionResistance = from.explosionResistance;
            p.soundType = from.soundType;
            p.canOcclude = from.canOcclude;
            p.hasCollision = from.hasCollision;
            p.replaceable = from.replaceable;
            p.noLootTable = from.noLootTable;
            p.pushReaction = from.pushReaction;
            return p;
        }

        /** mapColor(color) */
        public Properties m_284180_(MapColor color)
        {
            this.mapColor = color;
            return this;
        }

        /** lightLevel(emission) */
        public Properties m_60953_(ToIntFunction<BlockState> emission)
        {
            this.lightEmission = emission;
            return this;
        }

        /** strength(both): destroy time and explosion resistance. */
        public Properties m_60978_(float strength)
        {
            return m_60913_(strength, strength);
        }

        /** strength(destroyTime, explosionResistance) */
        public Properties m_60913_(float destroyTime, float explosionResistance)
        {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        /** sound(type) */
        public Properties m_60918_(SoundType type)
        {
            this.soundType = type;
            return this;
        }

        /** noOcclusion() */
        public Properties m_60955_()
        {
            this.canOcclude = false;
            return this;
        }

        /** noCollission() */
        public Properties m_60910_()
        {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        /** replaceable() */
        public Properties m_280170_()
        {
            this.replaceable = true;
            return this;
        }

        /** pushReaction(reaction) */
        public Properties m_278166_(PushReaction reaction)
        {
            this.pushReaction = reaction;
            return this;
        }

        /** noLootTable() */
        public Properties m_222994_()
        {
            this.noLootTable = true;
            return this;
        }
    }
}
