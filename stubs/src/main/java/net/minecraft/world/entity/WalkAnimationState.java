// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity;

/** Limb swing of a walking entity: a position that advances with the distance walked, and a speed. */
public class WalkAnimationState
{
    private float speedOld;
    private float speed;
    private float position;

    /** update(movement, factor): eases the speed toward the movement and advances the position. */
    public void m_267566_(float movement, float factor)
    {
        speedOld = speed;
        speed += (movement - speed) * factor;
        position += speed;
    }

    /** speed(partialTick) */
    public float m_267711_(float partialTick)
    {
        return speedOld + (speed - speedOld) * partialTick;
    }

    /** position(partialTick) */
    public float m_267590_(float partialTick)
    {
        return position - speed * (1.0F - partialTick);
    }
}
