// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node runs; the result is the command's count. */
@FunctionalInterface
public interface Command<S>
{
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
