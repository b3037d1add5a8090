// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

/** Posted while setting up the view of a frame; listeners change the values. */
public abstract class ViewportEvent extends Event
{
    private final double partialTick;

    protected ViewportEvent(Camera camera, double partialTick)
    {
        // The camera argument is dropped in this stub, so it has no getCamera, unlike Forge, where
        // the event keeps the camera and returns it from getCamera.
        this.partialTick = partialTick;
    }

    public double getPartialTick()
    {
        return partialTick;
    }

    /** Camera yaw, pitch and roll (degrees). */
    public static class ComputeCameraAngles extends ViewportEvent
    {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(Camera camera, double partialTick, float yaw, float pitch, float roll)
        {
            super(camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw()
        {
            return yaw;
        }

        public void setYaw(float yaw)
        {
            this.yaw = yaw;
        }

        public float getPitch()
        {
            return pitch;
        }

        public void setPitch(float pitch)
        {
            this.pitch = pitch;
        }

        public float getRoll()
        {
            return roll;
        }

        public void setRoll(float roll)
        {
            this.roll = roll;
        }
    }

    /** Field of view (degrees). */
    public static class ComputeFov extends ViewportEvent
    {
        private double fov;

        public ComputeFov(Camera camera, double partialTick, double fov)
        {
            super(camera, partialTick);
            this.fov = fov;
        }

        public double getFOV()
        {
            return fov;
        }

        public void setFOV(double fov)
        {
            this.fov = fov;
        }
    }

    /** Fog distances; cancel to apply the values set. */
    public static class RenderFog extends ViewportEvent
    {
        private float farPlaneDistance;
        private float nearPlaneDistance;

        /**
         * Forge's RenderFog also carries the fog mode, fog type and fog shape, and lets listeners
         * change the shape; this stub keeps only the two distances.
         */
        public RenderFog(Camera camera, double partialTick, float nearPlaneDistance, float farPlaneDistance)
        {
            super(camera, partialTick);
            this.nearPlaneDistance = nearPlaneDistance;
            this.farPlaneDistance = farPlaneDistance;
        }

        public float getFarPlaneDistance()
        {
            return farPlaneDistance;
        }

        public void setFarPlaneDistance(float distance)
        {
            farPlaneDistance = distance;
        }

        public float getNearPlaneDistance()
        {
            return nearPlaneDistance;
        }

        public void setNearPlaneDistance(float distance)
        {
            nearPlaneDistance = distance;
        }
    }

    /** Fog colour (0 to 1 per channel). */
    public static class ComputeFogColor extends ViewportEvent
    {
        private float red;
        private float green;
        private float blue;

        public ComputeFogColor(Camera camera, double partialTick, float red, float green, float blue)
        {
            super(camera, partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed()
        {
            return red;
        }

        public void setRed(float red)
        {
            this.red = red;
        }

        public float getGreen()
        {
            return green;
        }

        public void setGreen(float green)
        {
            this.green = green;
        }

        public float getBlue()
        {
            return blue;
        }

        public void setBlue(float blue)
        {
            this.blue = blue;
        }
    }
}
