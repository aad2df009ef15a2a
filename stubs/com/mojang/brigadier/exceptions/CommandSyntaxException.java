// Stand-in for Brigadier: plain command parser so the mod runs without the library.
package com.mojang.brigadier.exceptions;

/** A command line that does not parse, or a command that refuses to run. */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message with the place in the input where parsing stopped, if known. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int at = Math.min(input.length(), cursor);
        return rawMessage + " at position " + at + ": " + (at > 10 ? "..." : "")
            + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
