// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos (not the game's code): a 16x16 column position.
package net.minecraft.world.level;

import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(BlockPos pos) { this(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ())); }

    public static long asLong(int x, int z) { return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32; }
    public long toLong() { return asLong(x, z); }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
    public int getMaxBlockX() { return (x << 4) + 15; }
    public int getMaxBlockZ() { return (z << 4) + 15; }
    /** Every column of the rectangle between the two corners, x fastest. */
    public static Stream<ChunkPos> rangeClosed(ChunkPos a, ChunkPos b) {
        // Always walks from the lower x and z upward, x fastest; the game starts at the first
        // corner and steps toward the second, so with a larger first corner its order runs
        // downward.
        int minX = Math.min(a.x, b.x), maxX = Math.max(a.x, b.x);
        return IntStream.rangeClosed(Math.min(a.z, b.z), Math.max(a.z, b.z)).boxed()
                .flatMap(z -> IntStream.rangeClosed(minX, maxX).mapToObj(x -> new ChunkPos(x, z)));
    }
    @Override public boolean equals(Object o) { return o instanceof ChunkPos p && p.x == x && p.z == z; }
    @Override public int hashCode() { return Long.hashCode(toLong()); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
