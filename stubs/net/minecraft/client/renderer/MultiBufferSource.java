// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource (not the real class).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Hands out vertex consumers per render type. */
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** A buffer source whose consumers ignore every vertex. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer IGNORING = new IgnoringConsumer();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return IGNORING;
        }

        /** endBatch: nothing is buffered, so nothing to flush. */
        public void m_109912_(RenderType type) {
        }
    }

    /** Extra: a vertex consumer that drops everything and returns itself for chaining. */
    final class IgnoringConsumer implements VertexConsumer {
        @Override
        public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer m_85950_(float r, float g, float b, float a) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_86008_(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer m_85969_(int light) {
            return this;
        }

        @Override
        public VertexConsumer m_252939_(Matrix3f normalMatrix, float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
        }
    }
}
