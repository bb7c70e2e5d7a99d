// Stand-in for the Brigadier library's StringRange (own small implementation, not Mojang's code).
package com.mojang.brigadier.context;

/**
 * Unlike Brigadier's StringRange, this has no equals or hashCode, so two ranges with the same
 * bounds are not equal.
 */
public class StringRange {
    private final int start, end;

    public StringRange(int start, int end) { this.start = start; this.end = end; }

    public static StringRange at(int pos) { return new StringRange(pos, pos); }
    public static StringRange between(int start, int end) { return new StringRange(start, end); }
    public static StringRange encompassing(StringRange a, StringRange b) {
        return new StringRange(Math.min(a.start, b.start), Math.max(a.end, b.end));
    }

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public boolean isEmpty() { return start == end; }
}
