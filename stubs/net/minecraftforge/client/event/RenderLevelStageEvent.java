// Stand-in for Forge 1.20.1's net.minecraftforge.client.event.RenderLevelStageEvent (not the real class).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraftforge.eventbus.api.Event;

/** Forge-bus client event posted at each stage of level rendering. */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack) {
        this.stage = stage;
        this.poseStack = poseStack;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** A rendering stage; stages are compared by identity. */
    public static final class Stage {
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");

        private final String name;

        /** Extra (host): other stages may be created by name. */
        public Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
