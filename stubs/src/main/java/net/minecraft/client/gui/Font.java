// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * Measures text plainly (every character {@link #CHAR_WIDTH} px wide) and records the text
 * drawn in the world (drawInBatch) so a run can read it.
 */
public class Font
{
    public static final int CHAR_WIDTH = 6;

    /** Stand-in: every string drawn through drawInBatch, in order. */
    public final List<String> drawn = new ArrayList<>();

    /** width(text) */
    public int m_92895_(String text)
    {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** width(formattedText) */
    public int m_92852_(Component text)
    {
        return m_92895_(text.getString());
    }

    /** split(text, maxWidth): word-wrapped lines no wider than maxWidth (a too-long word is cut). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth)
    {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(new Line(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(new Line(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(new Line(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    /** plainSubstrByWidth(text, maxWidth): the longest prefix that fits. */
    public String m_92834_(String text, int maxWidth)
    {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }

    /** drawInBatch(text, x, y, colour, shadow, matrix, buffers, mode, background, light): records the text. */
    public int m_271703_(String text, float x, float y, int colour, boolean shadow, Matrix4f matrix,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColour, int packedLight)
    {
        drawn.add(text);
        return (int) x + m_92895_(text);
    }

    /** Stand-in: one line of text made by split. */
    public record Line(String text) implements FormattedCharSequence
    {
        @Override
        public String toString()
        {
            return text;
        }
    }

    public enum DisplayMode
    {
        NORMAL
    }
}
