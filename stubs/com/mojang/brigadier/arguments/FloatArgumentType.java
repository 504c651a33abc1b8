// Stand-in for Brigadier's com.mojang.brigadier.arguments.FloatArgumentType (not the real library).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A float argument with inclusive bounds. */
public class FloatArgumentType implements ArgumentType<Float> {
    private final float min;
    private final float max;

    private FloatArgumentType(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float value = reader.readFloat();
        if (value < min) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Float must not be less than " + min + ", found " + value);
        }
        if (value > max) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Float must not be more than " + max + ", found " + value);
        }
        return value;
    }
}
