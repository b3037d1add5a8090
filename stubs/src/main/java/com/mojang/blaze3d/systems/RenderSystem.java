// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;

/** Render state calls; the stand-in has no GL, so they do nothing. */
public class RenderSystem
{
    public static void enableBlend()
    {
    }

    public static void disableBlend()
    {
    }

    public static void defaultBlendFunc()
    {
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha)
    {
    }

    public static void enableCull()
    {
    }

    public static void disableCull()
    {
    }

    public static void depthMask(boolean flag)
    {
    }

    public static void setShader(Supplier<ShaderInstance> shader)
    {
    }
}
