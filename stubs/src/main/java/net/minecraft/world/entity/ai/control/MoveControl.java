// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Turns a wanted position into motion toward it, at the mob's speed. */
public class MoveControl
{
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob)
    {
        this.mob = mob;
    }

    /** hasWanted() */
    public boolean m_24995_()
    {
        return hasWanted;
    }

    /** setWantedPosition(x, y, z, speedModifier) */
    public void m_6849_(double x, double y, double z, double speedModifier)
    {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.hasWanted = true;
    }

    /** tick() */
    public void m_8126_()
    {
        if (!hasWanted) {
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.m_20185_();
        double dz = wantedZ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-3) {
            return;
        }
        // The yaw snaps straight to the target, and motion is added directly; vanilla turns at
        // most 90 degrees a tick and sets a forward speed.
        mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        float speed = (float) (speedModifier * mob.m_21133_(Attributes.f_22279_));
        mob.m_7910_(speed);
        double step = Math.min(speed * 0.25, distance);
        Vec3 motion = mob.m_20184_();
        double vy = motion.f_82480_;
        // Vanilla compares the rise with the mob's step height and asks its jump control to jump.
        if (wantedY - mob.m_20186_() > 0.6 && distance < Math.max(1.0, mob.m_20205_()) + 1.0 && mob.m_20096_()) {
            vy = 0.42;
        }
        mob.m_20334_(motion.f_82479_ + dx / distance * step, vy, motion.f_82481_ + dz / distance * step);
    }
}
