// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderBuffers (not the real class).
package net.minecraft.client.renderer;

/** Owns the shared buffer source. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
