// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** A hit on an entity. */
public class EntityHitResult extends HitResult
{
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location)
    {
        super(location);
        this.entity = entity;
    }

    /** getEntity() */
    public Entity m_82443_()
    {
        return entity;
    }

    @Override
    public Type m_6662_()
    {
        return Type.ENTITY;
    }
}
