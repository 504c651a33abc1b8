// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.GameRenderer (not the real class).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Holds the main camera; renders nothing. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() {
        return mainCamera;
    }
}
