// Stand-in for Brigadier: plain command parser so the mod runs without the library.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.Map;

/** A parsed command line: its source, its argument values and the command to run. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The value parsed for the argument of this name. */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        return (V) value;
    }
}
