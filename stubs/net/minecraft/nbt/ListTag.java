// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag (not the real class).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/** A list of tags that all have the same type; also a {@code java.util.List<Tag>}. */
public class ListTag extends Tag implements List<Tag> {
    private final List<Tag> items = new ArrayList<>();

    public ListTag() {
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** Extra: type id of the elements (0 when empty). */
    public int getElementType() {
        return items.isEmpty() ? TAG_END : items.get(0).getId();
    }

    private Tag check(Tag t) {
        // Minecraft also refuses an end tag (type 0) in any list; this check lets one in as the
        // first element.
        if (t == null) throw new NullPointerException("null tag");
        if (!items.isEmpty() && t.getId() != getElementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + getElementType());
        }
        return t;
    }

    /** getCompound: the element if it is a compound, else a new empty one. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getString: the element if it is a string, else "". */
    public String m_128778_(int index) {
        // A non-string element gives "" here; Minecraft returns that element's text form instead.
        return index >= 0 && index < items.size() && items.get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    @Override
    public ListTag copy() {
        ListTag l = new ListTag();
        for (Tag t : items) l.items.add(t.copy());
        return l;
    }

    // ---- java.util.List, delegated

    @Override public int size() { return items.size(); }
    @Override public boolean isEmpty() { return items.isEmpty(); }
    @Override public boolean contains(Object o) { return items.contains(o); }
    @Override public Iterator<Tag> iterator() { return items.iterator(); }
    @Override public Object[] toArray() { return items.toArray(); }
    @Override public <T> T[] toArray(T[] a) { return items.toArray(a); }
    @Override public boolean add(Tag t) { return items.add(check(t)); }
    @Override public boolean remove(Object o) { return items.remove(o); }
    @Override public boolean containsAll(Collection<?> c) { return items.containsAll(c); }
    @Override public boolean addAll(Collection<? extends Tag> c) { c.forEach(this::add); return !c.isEmpty(); }
    @Override public boolean addAll(int index, Collection<? extends Tag> c) {
        int i = index;
        for (Tag t : c) add(i++, t);
        return !c.isEmpty();
    }
    @Override public boolean removeAll(Collection<?> c) { return items.removeAll(c); }
    @Override public boolean retainAll(Collection<?> c) { return items.retainAll(c); }
    @Override public void clear() { items.clear(); }
    @Override public Tag get(int index) { return items.get(index); }
    @Override public Tag set(int index, Tag t) {
        // Here a one-element list may swap its element for a tag of any type; Minecraft refuses
        // the type change.
        if (items.size() > 1 || index != 0) check(t);
        return items.set(index, t);
    }
    @Override public void add(int index, Tag t) { items.add(index, check(t)); }
    @Override public Tag remove(int index) { return items.remove(index); }
    @Override public int indexOf(Object o) { return items.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return items.lastIndexOf(o); }
    /**
     * Iterators and sub-lists write to the backing list directly, skipping the type check
     * Minecraft applies through add and set.
     */
    @Override public ListIterator<Tag> listIterator() { return items.listIterator(); }
    @Override public ListIterator<Tag> listIterator(int index) { return items.listIterator(index); }
    @Override public List<Tag> subList(int from, int to) { return items.subList(from, to); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(items.get(i));
        }
        return sb.append(']').toString();
    }
}
