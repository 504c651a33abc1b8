// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type (not the real library).
package com.mojang.datafixers.types;

/** A data-fixer type; only used as a parameter type (always null here). */
public abstract class Type<A> {
}
