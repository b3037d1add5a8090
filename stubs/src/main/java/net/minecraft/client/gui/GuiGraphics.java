// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Draws the GUI; shapes and images draw nothing, text and tooltips are recorded in {@link #drawn}. */
public class GuiGraphics
{
    /** Stand-in: every string drawn (text and tooltip lines), in order. */
    public final List<String> drawn = new ArrayList<>();

    private final PoseStack pose = new PoseStack();

    /** pose() */
    public PoseStack m_280168_()
    {
        return pose;
    }

    /** fill(x1, y1, x2, y2, colour) */
    public void m_280509_(int x1, int y1, int x2, int y2, int colour)
    {
    }

    /** fillGradient(x1, y1, x2, y2, colourFrom, colourTo) */
    public void m_280024_(int x1, int y1, int x2, int y2, int colourFrom, int colourTo)
    {
    }

    /** enableScissor(x1, y1, x2, y2) */
    public void m_280588_(int x1, int y1, int x2, int y2)
    {
    }

    /** disableScissor() */
    public void m_280618_()
    {
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight)
    {
    }

    /** drawString(font, text, x, y, colour, shadow): returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow)
    {
        if (text == null) {
            return 0;
        }
        drawn.add(text);
        return x + font.m_92895_(text);
    }

    /** drawString(font, component, x, y, colour, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow)
    {
        return m_280056_(font, text.getString(), x, y, colour, shadow);
    }

    /** drawString(font, sequence, x, y, colour, shadow) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow)
    {
        return m_280056_(font, text.toString(), x, y, colour, shadow);
    }

    /** drawCenteredString(font, component, centreX, y, colour) */
    public void m_280653_(Font font, Component text, int centreX, int y, int colour)
    {
        String s = text.getString();
        m_280056_(font, s, centreX - font.m_92895_(s) / 2, y, colour, true);
    }

    /** renderTooltip(font, component, mouseX, mouseY) */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY)
    {
        drawn.add(text.getString());
    }

    /** renderComponentTooltip(font, lines, mouseX, mouseY) */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY)
    {
        for (Component line : lines) {
            drawn.add(line.getString());
        }
    }
}
