// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (not the real library).
package com.mojang.serialization;

/** Marker for a serialized format T; codecs check which ops they are given. */
public interface DynamicOps<T> {
}
