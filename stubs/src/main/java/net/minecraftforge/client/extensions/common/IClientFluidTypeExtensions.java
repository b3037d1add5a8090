// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/** Client look of a fluid type: textures, tint, fog colour. */
public interface IClientFluidTypeExtensions
{
    default ResourceLocation getStillTexture()
    {
        return null;
    }

    default ResourceLocation getFlowingTexture()
    {
        return null;
    }

    default int getTintColor()
    {
        return 0xFFFFFFFF;
    }

    default Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance,
            float darkenWorldAmount, Vector3f fluidFogColor)
    {
        return fluidFogColor;
    }
}
