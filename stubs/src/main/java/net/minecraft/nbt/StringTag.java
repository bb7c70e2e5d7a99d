// Stand-in for Minecraft's net.minecraft.nbt.StringTag (not the game's code): a string NBT value.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    /** The raw string (as in the game); toString gives the quoted SNBT form. */
    public String getAsString() { return value; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return quote(value); }

    static String quote(String s) {
        char q = s.contains("\"") && !s.contains("'") ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(q);
        for (char c : s.toCharArray()) { if (c == '\\' || c == q) out.append('\\'); out.append(c); }
        return out.append(q).toString();
    }
}
