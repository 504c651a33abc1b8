// Stand-in for Minecraft 1.20.1's net.minecraft.core.NonNullList (not the real class).
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A list that refuses null elements; fixed size when made with {@link #withSize}. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;
    private final E defaultValue;

    protected NonNullList(List<E> items, E defaultValue) {
        this.items = items;
        this.defaultValue = defaultValue;
    }

    /** Extra: fixed-size list filled with {@code fill}. */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> withSize(int size, E fill) {
        Objects.requireNonNull(fill);
        Object[] arr = new Object[size];
        Arrays.fill(arr, fill);
        return new NonNullList<>((List<E>) Arrays.asList(arr), fill);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, Objects.requireNonNull(element));
    }

    @Override
    public void add(int index, E element) {
        items.add(index, Objects.requireNonNull(element));
    }

    @Override
    public E remove(int index) {
        return items.remove(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Resets every slot to the default value (or empties a growable list). */
    @Override
    public void clear() {
        if (defaultValue == null) {
            super.clear();
        } else {
            for (int i = 0; i < size(); i++) set(i, defaultValue);
        }
    }
}
