// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (not the real library).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A checked error raised while parsing or running a command; its message is what the user sees. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }

    /** The message as a {@link Message} (plain extra). */
    public Message getRawMessage() {
        String text = getMessage();
        return () -> text;
    }
}
