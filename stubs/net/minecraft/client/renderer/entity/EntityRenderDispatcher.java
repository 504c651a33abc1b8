// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.EntityRenderDispatcher (not the real class).
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

/** Only the camera orientation is modelled. */
public class EntityRenderDispatcher {
    /** Extra: settable orientation; identity by default. */
    public final Quaternionf cameraOrientation = new Quaternionf();

    /** cameraOrientation */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }
}
