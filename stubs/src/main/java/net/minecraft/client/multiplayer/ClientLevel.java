// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's level. Client and server share one JVM, as in single player, so instead of packets
 * it reads the server level of its dimension: time, blocks, sky, light and entities come from there.
 */
public class ClientLevel extends Level
{
    private final Level serverLevel;

    public ClientLevel(Level serverLevel)
    {
        super(serverLevel.m_46472_(), true);
        this.serverLevel = serverLevel;
    }

    /** Stand-in: the server level this client level shows. */
    public Level serverLevel()
    {
        return serverLevel;
    }

    /** entitiesForRendering() */
    public Iterable<Entity> m_104735_()
    {
        return serverLevel.m_142646_().m_142273_();
    }

    @Override
    public long m_46467_()
    {
        return serverLevel.m_46467_();
    }

    @Override
    public long m_46468_()
    {
        return serverLevel.m_46468_();
    }

    @Override
    public boolean m_46461_()
    {
        return serverLevel.m_46461_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos)
    {
        return serverLevel.m_8055_(pos);
    }

    @Override
    public boolean m_45527_(BlockPos pos)
    {
        return serverLevel.m_45527_(pos);
    }

    @Override
    public int m_45517_(LightLayer layer, BlockPos pos)
    {
        return serverLevel.m_45517_(layer, pos);
    }
}
