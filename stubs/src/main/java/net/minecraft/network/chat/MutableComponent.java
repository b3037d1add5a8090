// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.ChatFormatting;

/** A component that can be styled and appended to. */
public class MutableComponent implements Component
{
    final String text;
    final String key;
    final Object[] args;
    final List<ChatFormatting> styles = new ArrayList<>();
    final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args)
    {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString()
    {
        StringBuilder sb = new StringBuilder();
        // Translation keys are not looked up in this stub: getString gives the key followed by
        // each argument after a space, where the game gives the translated text with its arguments
        // formatted in.
        if (key == null) {
            sb.append(text);
        } else {
            sb.append(key);
            for (Object arg : args) {
                sb.append(' ').append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            }
        }
        for (Component s : siblings) {
            sb.append(s.getString());
        }
        return sb.toString();
    }

    @Override
    public MutableComponent m_6881_()
    {
        MutableComponent copy = new MutableComponent(text, key, args.clone());
        copy.styles.addAll(styles);
        for (Component s : siblings) {
            copy.siblings.add(s.m_6881_());
        }
        return copy;
    }

    /** withStyle(format) */
    public MutableComponent m_130940_(ChatFormatting format)
    {
        styles.add(format);
        return this;
    }

    /** withStyle(formats...) */
    public MutableComponent m_130944_(ChatFormatting... formats)
    {
        styles.addAll(Arrays.asList(formats));
        return this;
    }

    /** append(text) */
    public MutableComponent m_130946_(String more)
    {
        siblings.add(Component.m_237113_(more));
        return this;
    }

    @Override
    public String toString()
    {
        return getString();
    }
}
