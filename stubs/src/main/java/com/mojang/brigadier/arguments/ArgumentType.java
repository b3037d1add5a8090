// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The type of an argument: reads its value from the line. */
public interface ArgumentType<T>
{
    /** Stand-in: reads the value from one word of the line. */
    T parse(String word) throws CommandSyntaxException;
}
