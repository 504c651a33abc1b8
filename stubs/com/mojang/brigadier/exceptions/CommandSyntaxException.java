// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (not the real library).
package com.mojang.brigadier.exceptions;

/** A checked error raised while parsing or running a command; its message is what the user sees. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
