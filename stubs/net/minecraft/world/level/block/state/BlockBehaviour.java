// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockBehaviour (not the real class).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.RenderShape;

/** Shared block behaviour: the block's settings and overridable hooks. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** getRenderShape: a normal model by default. */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Extra: the block's settings. */
    public Properties getProperties() {
        return properties;
    }

    /** Block settings. */
    public static class Properties {
        float strength;
        boolean occludes = true;
        boolean air;
        boolean collides = true;
        boolean replaceable;

        protected Properties() {
        }

        /** of */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** strength */
        public Properties m_60978_(float strength) {
            // Keeps one number; the real strength(float) sets both destroy time and explosion
            // resistance from it.
            this.strength = strength;
            return this;
        }

        /** noOcclusion */
        public Properties m_60955_() {
            this.occludes = false;
            return this;
        }

        /** Extra: an air block (no collision, replaceable). */
        public Properties air() {
            this.air = true;
            this.collides = false;
            this.replaceable = true;
            return this;
        }

        /** Extra: noCollission. */
        public Properties noCollision() {
            this.collides = false;
            return this;
        }

        /** Extra: replaceable (like tall grass or water). */
        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }
    }
}
