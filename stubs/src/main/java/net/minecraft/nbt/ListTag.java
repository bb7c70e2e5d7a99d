// Stand-in for Minecraft's net.minecraft.nbt.ListTag (not the game's code): a list of NBT values of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * set and remove throw UnsupportedOperationException here; Minecraft's ListTag supports both, and
 * its set checks the element type.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int index) { return list.get(index); }
    @Override public void add(int index, Tag tag) {
        if (!list.isEmpty() && tag.getId() != list.get(0).getId())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + list.get(0).getId());
        list.add(index, tag);
    }
    @Override public int size() { return list.size(); }
    @Override public byte getId() { return TAG_LIST; }
    @Override public Tag copy() { ListTag copy = new ListTag(); for (Tag t : list) copy.add(t.copy()); return copy; }
    public String getAsString() {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) s.append(i == 0 ? "" : ",").append(list.get(i));
        return s.append(']').toString();
    }
    @Override public String toString() { return getAsString(); }
}
