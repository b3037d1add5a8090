// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** A server-side level view (what spawning code receives). */
public interface ServerLevelAccessor extends BlockGetter
{
    /** getLevel() */
    ServerLevel m_6018_();

    /** addFreshEntity(entity) */
    boolean m_7967_(Entity entity);

    /** isClientSide() */
    boolean m_5776_();
}
