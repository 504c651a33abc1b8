// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.saveddata.SavedData (not the real class).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** World data kept in a dimension's data storage; written when dirty. */
public abstract class SavedData {
    private boolean dirty;

    /** save: writes the data into the given compound and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() { dirty = true; }

    /** Extra: setDirty(boolean). */
    public void setDirty(boolean dirty) { this.dirty = dirty; }

    /** Extra: isDirty. */
    public boolean isDirty() { return dirty; }
}
