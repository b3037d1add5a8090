// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * A node of a command tree: its children, who may use it, and what it runs when the line ends on
 * it. The stand-in dispatcher walks these builders directly.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>>
{
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Predicate<S> requirement = s -> true;
    private Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument)
    {
        arguments.add(argument);
        return getThis();
    }

    public T requires(Predicate<S> requirement)
    {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command)
    {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments()
    {
        return arguments;
    }

    public Predicate<S> getRequirement()
    {
        return requirement;
    }

    public Command<S> getCommand()
    {
        return command;
    }

    /** Stand-in: the value this node reads from one word of the line, or null if the word is not for it. */
    public abstract Object parse(String word) throws CommandSyntaxException;
}
