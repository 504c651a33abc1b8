// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera (not the real class).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The render camera: a settable position and yaw. */
public class Camera {
    /** Extra: settable camera state. */
    public Vec3 position = new Vec3(0, 0, 0);
    public float yRot;

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90590_() {
        return yRot;
    }
}
