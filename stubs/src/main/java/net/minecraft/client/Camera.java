// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** The view point: at the entity's eyes, turned like it. */
public class Camera
{
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();

    /** Stand-in hook: places the camera at the entity's eyes with its rotation. */
    public void setup(Entity entity)
    {
        position = entity.m_146892_();
        rotation.rotationYXZ(-entity.m_146908_() * ((float) Math.PI / 180f),
                entity.m_146909_() * ((float) Math.PI / 180f), 0f);
    }

    /** getPosition() */
    public Vec3 m_90583_()
    {
        return position;
    }

    /** rotation() */
    public Quaternionf m_253121_()
    {
        return rotation;
    }
}
