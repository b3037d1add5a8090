// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transforms (position matrix and normal matrix). */
public class PoseStack
{
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack()
    {
        stack.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** pushPose() */
    public void m_85836_()
    {
        Pose top = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /** popPose() */
    public void m_85849_()
    {
        stack.removeLast();
    }

    /** translate(x, y, z) */
    public void m_85837_(double x, double y, double z)
    {
        stack.getLast().pose.translate((float) x, (float) y, (float) z);
    }

    /** scale(x, y, z) */
    public void m_85841_(float x, float y, float z)
    {
        Pose top = stack.getLast();
        top.pose.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) {
            top.normal.scale(1.0f / x, 1.0f / y, 1.0f / z);
        }
    }

    /** mulPose(rotation) */
    public void m_252781_(Quaternionf rotation)
    {
        Pose top = stack.getLast();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /** last() */
    public Pose m_85850_()
    {
        return stack.getLast();
    }

    public static final class Pose
    {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal)
        {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose() */
        public Matrix4f m_252922_()
        {
            return pose;
        }
    }
}
