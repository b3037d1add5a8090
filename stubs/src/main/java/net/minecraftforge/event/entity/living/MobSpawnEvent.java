// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;

public class MobSpawnEvent extends LivingEvent
{
    private final Mob mob;
    private final ServerLevelAccessor level;
    private final double x;
    private final double y;
    private final double z;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z)
    {
        super(mob);
        this.mob = mob;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity()
    {
        return mob;
    }

    public ServerLevelAccessor getLevel()
    {
        return level;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getZ()
    {
        return z;
    }

    /** Posted before a mob's finalizeSpawn; setSpawnCancelled(true) keeps the mob from being added. */
    public static class FinalizeSpawn extends MobSpawnEvent
    {
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        /**
         * Unlike Forge's FinalizeSpawn, this stub takes no difficulty, spawn data, spawn tag or
         * spawner, so it has no getters for them.
         */
        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, double x, double y, double z, MobSpawnType spawnType)
        {
            super(mob, level, x, y, z);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType()
        {
            return spawnType;
        }

        public void setSpawnCancelled(boolean cancel)
        {
            this.spawnCancelled = cancel;
        }

        public boolean isSpawnCancelled()
        {
            return spawnCancelled;
        }
    }
}
