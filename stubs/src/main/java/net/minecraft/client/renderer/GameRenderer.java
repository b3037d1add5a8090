// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;

/** Holds the camera and the current post effect; draws nothing. */
public class GameRenderer
{
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();

    private final Camera mainCamera = new Camera();
    private PostChain postEffect;

    /** getPositionColorShader() */
    public static ShaderInstance m_172811_()
    {
        return POSITION_COLOR;
    }

    /** getMainCamera() */
    public Camera m_109153_()
    {
        return mainCamera;
    }

    /** currentEffect() */
    public PostChain m_109149_()
    {
        return postEffect;
    }

    /** loadEffect(location) */
    public void m_109128_(ResourceLocation location)
    {
        postEffect = new PostChain(location);
    }

    /** shutdownEffect() */
    public void m_109086_()
    {
        postEffect = null;
    }
}
