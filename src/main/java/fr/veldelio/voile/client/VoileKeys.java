/*
 * Declares the mod's key mappings as shared static constants, which VoileClient registers and
 * other client code reads, for example to label the grimoire key in a tooltip. Every mapping uses
 * the in-game conflict context, takes a keyboard key code as its default and is listed under
 * CATEGORY, so its only clashes are with other in-game keys.
 */
package fr.veldelio.voile.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * The key codes are only defaults that the player may rebind, so callers read the mapping rather
 * than assume a fixed key.
 */
public final class VoileKeys {

    /**
     * A translation key used as the heading for these mappings in the controls screen; each
     * mapping's own name string is a translation key as well.
     */
    public static final String CATEGORY = "key.categories.voile";

    /** R by default. */
    public static final KeyMapping FLUX = new KeyMapping(
            "key.voile.flux",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            82,
            CATEGORY);

    /** V by default. */
    public static final KeyMapping TEAR = new KeyMapping(
            "key.voile.tear",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            86,
            CATEGORY);

    /** G by default. */
    public static final KeyMapping GRIMOIRE = new KeyMapping(
            "key.voile.grimoire",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            71,
            CATEGORY);

    /** X by default. */
    public static final KeyMapping DOMAIN = new KeyMapping(
            "key.voile.domain",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            88,
            CATEGORY);

    /** C by default. */
    public static final KeyMapping MAXIMUM = new KeyMapping(
            "key.voile.maximum",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            67,
            CATEGORY);

    /** H by default. */
    public static final KeyMapping REVERSE = new KeyMapping(
            "key.voile.reverse",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            72,
            CATEGORY);

    /** B by default. */
    public static final KeyMapping SWAP = new KeyMapping(
            "key.voile.swap",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            66,
            CATEGORY);

    /** K by default. */
    public static final KeyMapping SKILLS = new KeyMapping(
            "key.voile.skills",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            75,
            CATEGORY);

    /** J by default. */
    public static final KeyMapping FORME = new KeyMapping(
            "key.voile.forme",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            74,
            CATEGORY);

    /** Left Alt by default. */
    public static final KeyMapping WHEEL = new KeyMapping(
            "key.voile.wheel",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            342,
            CATEGORY);

    /**
     * Holds constants only and is never instantiated.
     */
    private VoileKeys() {}
}
