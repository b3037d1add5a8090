// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns a mob's head (here its whole rotation) toward a wanted point. */
public class LookControl
{
    private final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private boolean lookAtCooldown;

    public LookControl(Mob mob)
    {
        this.mob = mob;
    }

    /** setLookAt(entity, yMaxRotSpeed, xMaxRotAngle) */
    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle)
    {
        m_24946_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
    }

    /** setLookAt(x, y, z) */
    public void m_24946_(double x, double y, double z)
    {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtCooldown = true;
    }

    /** Stand-in (tick): applies the wanted rotation. */
    public void tick()
    {
        if (!lookAtCooldown) {
            return;
        }
        lookAtCooldown = false;
        double dx = wantedX - mob.m_20185_();
        double dy = wantedY - mob.m_20188_();
        double dz = wantedZ - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
            mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
            mob.m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        }
    }
}
