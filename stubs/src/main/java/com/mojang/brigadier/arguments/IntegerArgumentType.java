// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** An integer argument between a minimum and a maximum, both included. */
public class IntegerArgumentType implements ArgumentType<Integer>
{
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum)
    {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max)
    {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name)
    {
        return context.getArgument(name, Integer.class);
    }

    /**
     * This stub parses one whole word with Integer.parseInt, while Brigadier reads from a
     * StringReader and throws its built-in integer exceptions.
     */
    @Override
    public Integer parse(String word) throws CommandSyntaxException
    {
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
        if (value < minimum) {
            throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value);
        }
        if (value > maximum) {
            throw new CommandSyntaxException("Integer must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}
