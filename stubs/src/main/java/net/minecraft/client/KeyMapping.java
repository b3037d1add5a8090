// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

/** A named key binding: held state and a count of presses not yet consumed. */
public class KeyMapping
{
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final KeyConflictContext conflictContext;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext conflictContext, InputConstants.Type type, int keyCode,
            String category)
    {
        this.name = name;
        this.conflictContext = conflictContext;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        ALL.add(this);
    }

    public KeyMapping(String name, int keyCode, String category)
    {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** getName(): the translation key of the mapping's name, as the controls screen shows it. */
    public String m_90860_()
    {
        return name;
    }

    /** getCategory(): the translation key of the mapping's category. */
    public String m_90858_()
    {
        return category;
    }

    /** isDown(): held, and its context is active (IN_GAME keys read up while a screen is open). */
    public boolean m_90857_()
    {
        return isDown && conflictContext.isActive();
    }

    /** consumeClick(): true once per press not yet consumed. */
    public boolean m_90859_()
    {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** getTranslatedKeyMessage(): the key's name, e.g. "R". */
    public Component m_90863_()
    {
        if (keyCode >= 32 && keyCode <= 96) {
            return Component.m_237113_(String.valueOf((char) keyCode));
        }
        return Component.m_237115_("key.keyboard." + keyCode);
    }

    /** releaseAll(): every mapping up, its pending clicks dropped (a screen opens). */
    public static void releaseAll()
    {
        for (KeyMapping mapping : ALL) {
            mapping.isDown = false;
            mapping.clickCount = 0;
        }
    }

    /**
     * Stand-in hook: the key goes down (one more click to consume), unless a screen is open: the
     * screen takes the input then.
     */
    public void press()
    {
        if (Minecraft.m_91087_().f_91080_ != null) {
            return;
        }
        isDown = true;
        clickCount++;
    }

    /** Stand-in hook: the key comes up. */
    public void release()
    {
        isDown = false;
    }
}
