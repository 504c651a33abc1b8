// Stand-in for Minecraft 1.20.1's com.mojang.math.Axis (not the real class).
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis. */
@FunctionalInterface
public interface Axis {
    /** XP: positive X axis. */
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);
    /** YP: positive Y axis. */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);

    /** Extra: rotation about this axis by an angle in radians. */
    Quaternionf rotation(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
