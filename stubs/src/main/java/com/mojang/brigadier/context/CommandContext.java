// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source a command runs for and the arguments read from its line, by name. */
public class CommandContext<S>
{
    private final S source;
    private final Map<String, Object> arguments;

    /** Stand-in: built by the dispatcher once the line is read. */
    public CommandContext(S source, Map<String, Object> arguments)
    {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource()
    {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz)
    {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        return clazz.cast(value);
    }
}
