// Stand-in for Minecraft 1.20.1's net.minecraft.ResourceLocationException (not the real class).
package net.minecraft;

/** Thrown when a resource location contains characters that are not allowed. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
