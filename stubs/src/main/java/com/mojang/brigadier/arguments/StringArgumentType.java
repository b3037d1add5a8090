// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A string argument; only the single-word kind. */
public class StringArgumentType implements ArgumentType<String>
{
    private StringArgumentType()
    {
    }

    /** A single unquoted word: letters, digits and _ - . + */
    public static StringArgumentType word()
    {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name)
    {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException
    {
        if (!word.matches("[0-9A-Za-z_\\-.+]+")) {
            throw new CommandSyntaxException("Expected a word, found '" + word + "'");
        }
        return word;
    }
}
