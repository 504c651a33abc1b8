// Stand-in for Brigadier's com.mojang.brigadier.arguments.DoubleArgumentType (not the real library).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A double argument with inclusive bounds. */
public class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg() { return new DoubleArgumentType(-Double.MAX_VALUE, Double.MAX_VALUE); }
    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min, Double.MAX_VALUE); }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        if (value < min) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must not be less than " + min + ", found " + value);
        }
        if (value > max) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must not be more than " + max + ", found " + value);
        }
        return value;
    }
}
