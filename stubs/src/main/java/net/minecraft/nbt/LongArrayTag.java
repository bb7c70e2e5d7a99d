// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag (not the game's code): a long[] NBT value.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Not a collection here and has no getAsLongArray, both of which the game's class has.
 */
public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(data.clone()); }
    public String getAsString() {
        StringBuilder s = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) s.append(i == 0 ? "" : ",").append(data[i]).append('L');
        return s.append(']').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() { return getAsString(); }
}
