// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options (not the real class).
package net.minecraft.client;

/** Client options; only the hide-GUI toggle (F1) is modelled. */
public class Options {
    public boolean f_92062_;
}
