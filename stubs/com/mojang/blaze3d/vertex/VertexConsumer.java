// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexConsumer (not the real class).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Receives vertex data; every method is a no-op by default, so {@code new VertexConsumer() {}} discards all. */
public interface VertexConsumer {
    /** vertex */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
    /** color(int...) */
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    /** color(float...) */
    default VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }
    /** uv */
    default VertexConsumer m_7421_(float u, float v) { return this; }
    /** overlayCoords */
    default VertexConsumer m_86008_(int overlay) { return this; }
    /** uv2 (light) */
    default VertexConsumer m_85969_(int light) { return this; }
    /** normal */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }
    /** endVertex */
    default void m_5752_() { }
}
