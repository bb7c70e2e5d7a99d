// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart (not the game's code): a generated structure's
// place and bounds; the stand-in has no pieces to place.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null);
    private final BoundingBox box;

    /** stand-in host hook: a start covering the box (null for none). */
    public StructureStart(BoundingBox box) { this.box = box; }
    public boolean isValid() { return box != null; }
    public BoundingBox getBoundingBox() { return box; }
    public void placeInChunk(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random, BoundingBox box, ChunkPos chunkPos) {}
}
