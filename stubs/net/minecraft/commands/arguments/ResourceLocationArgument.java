// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.ResourceLocationArgument (not the real class).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

/** An id argument: {@code ns:path} or a bare {@code path} (namespace minecraft). */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    private ResourceLocationArgument() {}

    /** id(). */
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    /** getId. */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    private static boolean isIdChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-' || c == '/' || c == ':';
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        int colon = text.indexOf(':');
        String namespace = colon >= 1 ? text.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? text.substring(colon + 1) : text;
        boolean valid = !text.isEmpty()
                && namespace.chars().allMatch(c -> c != '/' && c != ':')
                && path.indexOf(':') < 0;
        if (valid) {
            try {
                return new ResourceLocation(namespace, path);
            } catch (RuntimeException e) {
                // invalid characters, reported below
            }
        }
        reader.setCursor(start);
        // Thrown without reader context, unlike Minecraft, whose error message also shows where in
        // the input the invalid id sits.
        throw new CommandSyntaxException("Invalid ID");
    }
}
