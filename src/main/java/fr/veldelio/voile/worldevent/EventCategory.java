/*
 * Sorts events into six categories, each with a chat formatting colour and a boss bar colour set
 * through its constructor, and a packed RGB tint chosen by a switch. It also builds each
 * category's translation key from the constant's name.
 */
package fr.veldelio.voile.worldevent;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.world.BossEvent;

/**
 * A *group* of related events.
 *
 * <p>The category owns the chat colour, the boss bar colour and the tint shared
 * by its events.
 */
public enum EventCategory {
    CIEL(ChatFormatting.AQUA, BossEvent.BossBarColor.BLUE),
    INVASION(ChatFormatting.RED, BossEvent.BossBarColor.RED),
    MONDE(ChatFormatting.GREEN, BossEvent.BossBarColor.GREEN),
    JOUEUR(ChatFormatting.LIGHT_PURPLE, BossEvent.BossBarColor.PINK),
    ECONOMIE(ChatFormatting.GOLD, BossEvent.BossBarColor.YELLOW),
    MAJEUR(ChatFormatting.DARK_RED, BossEvent.BossBarColor.PURPLE);

    private final ChatFormatting color;
    private final BossEvent.BossBarColor barColor;

    EventCategory(ChatFormatting color, BossEvent.BossBarColor barColor) {
        this.color = color;
        this.barColor = barColor;
    }

    public ChatFormatting color() {
        return color;
    }

    public BossEvent.BossBarColor barColor() {
        return barColor;
    }

    /**
     * Lower-cases with Locale.ROOT so the key does not change with the server's default locale;
     * MONDE gives voile.event.categorie.monde.
     */
    public String nameKey() {
        return "voile.event.categorie." + name().toLowerCase(Locale.ROOT);
    }

    /** RGB tint of this category. */
    public int tint() {
        // The switch expression has no default, so adding a constant without a tint here fails to
        // compile.
        return switch (this) {
            case CIEL -> 0x3FA9B5;
            case INVASION -> 0xC4383F;
            case MONDE -> 0x4E9A6B;
            case JOUEUR -> 0xB44BD8;
            case ECONOMIE -> 0xD4A93C;
            case MAJEUR -> 0x8A1F2A;
        };
    }
}
