// Stand-in for Minecraft 1.20.1's net.minecraft.core.Holder (not the real class).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** Something that holds a registry value. */
public interface Holder<T> {

    /** A holder whose registry key is bound when the value is registered. */
    class Reference<T> implements Holder<T> {
        private T value;
        private ResourceKey<T> key;

        public Reference(T value) {
            this.value = value;
        }

        /** Extra: binds the registry key (done by the registry on register). */
        public void bind(ResourceKey<T> key) {
            this.key = key;
        }

        /** The registry key; throws if not yet registered. */
        public ResourceKey<T> m_205785_() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value: " + value);
            return key;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
