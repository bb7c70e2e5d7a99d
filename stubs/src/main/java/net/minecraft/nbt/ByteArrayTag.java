// Stand-in for Minecraft's net.minecraft.nbt.ByteArrayTag (not the game's code): a byte[] NBT value.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Not a collection here, while the game's array tag is also a CollectionTag of its elements.
 */
public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte[] getAsByteArray() { return data; }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public Tag copy() { return new ByteArrayTag(data.clone()); }
    public String getAsString() {
        StringBuilder s = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) s.append(i == 0 ? "" : ",").append(data[i]).append('B');
        return s.append(']').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() { return getAsString(); }
}
