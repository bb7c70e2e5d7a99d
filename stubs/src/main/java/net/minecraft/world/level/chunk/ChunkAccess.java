// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess (not the game's code): a chunk's position and structure data.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * The constructor ignores its chunk position, unlike Minecraft's ChunkAccess, which keeps it and
 * returns it from getPos.
 */
public abstract class ChunkAccess implements StructureAccess {
    private final Map<Structure, StructureStart> starts = new HashMap<>();
    private final Map<Structure, LongSet> references = new HashMap<>();

    protected ChunkAccess(ChunkPos chunkPos) { }
    public StructureStart getStartForStructure(Structure structure) { return starts.get(structure); }
    @Override public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); }
    @Override public void addReferenceForStructure(Structure structure, long reference) { references.computeIfAbsent(structure, s -> new LongOpenHashSet()).add(reference); }
    public Map<Structure, LongSet> getAllReferences() { return references; }
}
