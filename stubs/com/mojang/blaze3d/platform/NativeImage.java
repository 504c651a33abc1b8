// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.NativeImage (not the real class).
package com.mojang.blaze3d.platform;

/** An in-memory image of ABGR pixels. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** setPixelRGBA (value is ABGR packed) */
    public void m_84988_(int x, int y, int abgr) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        pixels[y * width + x] = abgr;
    }

    /**
     * This does nothing here, while the real class frees its native memory.
     */
    @Override
    public void close() {
    }
}
