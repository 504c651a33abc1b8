// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (not the real library).
package com.mojang.serialization;

/** Converts values of type A to and from a serialized format chosen by the DynamicOps. */
public interface Codec<A> {
    /** Encodes {@code input} into the format of {@code ops}. */
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    /** Decodes {@code input} (in the format of {@code ops}). */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
