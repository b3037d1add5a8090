// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

/** A boss bar: name, progress, colour and overlay. */
public abstract class BossEvent
{
    private final UUID id;
    protected Component name;
    private float progress;
    private BossBarColor color;
    private BossBarOverlay overlay;
    private boolean darkenScreen;
    private boolean playBossMusic;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay)
    {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
        this.progress = 1.0F;
    }

    /** setName(name) */
    public void m_6456_(Component name)
    {
        this.name = name;
    }

    /** setProgress(progress) */
    public void m_142711_(float progress)
    {
        this.progress = progress;
    }

    /** setColor(color) */
    public void m_6451_(BossBarColor color)
    {
        this.color = color;
    }

    /** setDarkenScreen(darken) */
    public BossEvent m_7003_(boolean darken)
    {
        this.darkenScreen = darken;
        return this;
    }

    /** setPlayBossMusic(play) */
    public BossEvent m_7006_(boolean play)
    {
        this.playBossMusic = play;
        return this;
    }

    /** Bar colours. */
    public enum BossBarColor
    {
        PINK,
        BLUE,
        RED,
        GREEN,
        YELLOW,
        PURPLE,
        WHITE
    }

    /** Bar styles. */
    public enum BossBarOverlay
    {
        PROGRESS,
        NOTCHED_10
    }
}
