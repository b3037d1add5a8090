// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Moves a flying mob straight toward the wanted position, in three dimensions. */
public class FlyingMoveControl extends MoveControl
{
    private final boolean hoversInPlace;

    /**
     * maxTurn is ignored, so the yaw snaps at once; vanilla turns by at most maxTurn degrees a
     * tick.
     */
    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace)
    {
        super(mob);
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void m_8126_()
    {
        if (!hasWanted) {
            // Vanilla turns gravity back on here when the mob does not hover.
            if (hoversInPlace) {
                Vec3 motion = mob.m_20184_();
                mob.m_20334_(motion.f_82479_, 0.0, motion.f_82481_);
            }
            return;
        }
        hasWanted = false;
        mob.m_20242_(true);
        double dx = wantedX - mob.m_20185_();
        double dy = wantedY - mob.m_20186_();
        double dz = wantedZ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance < 1.0E-3) {
            return;
        }
        mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        double base = mob.m_20096_() ? mob.m_21133_(Attributes.f_22279_) : mob.m_21133_(Attributes.f_22280_);
        float speed = (float) (speedModifier * base);
        mob.m_7910_(speed);
        double step = Math.min(speed * 0.25, distance);
        Vec3 motion = mob.m_20184_();
        mob.m_20334_(motion.f_82479_ + dx / distance * step, motion.f_82480_ + dy / distance * step,
                motion.f_82481_ + dz / distance * step);
    }
}
