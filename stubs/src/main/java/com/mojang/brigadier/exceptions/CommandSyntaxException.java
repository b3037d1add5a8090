// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.brigadier.exceptions;

/** A command line that cannot be run as typed (unknown command, bad argument, missing player). */
public class CommandSyntaxException extends Exception
{
    /** Stand-in: the error with its message. */
    public CommandSyntaxException(String message)
    {
        super(message);
    }
}
