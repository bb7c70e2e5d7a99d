// Stand-in for Minecraft's net.minecraft.world.level.StructureManager (not the game's code): structure starts and references of a level's chunks.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.StructureAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Level level;

    public StructureManager(Level level) { this.level = level; }

    public Map<Structure, LongSet> getAllStructuresAt(BlockPos pos) { return level.getChunk(pos.getX() >> 4, pos.getZ() >> 4).getAllReferences(); }
    /** The start of the structure referenced from the chunk at pos whose bounds hold pos, else INVALID_START. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        LongSet references = getAllStructuresAt(pos).get(structure);
        if (references != null) for (long reference : references) {
            StructureStart start = level.getChunk((int) reference, (int) (reference >> 32)).getStartForStructure(structure);
            if (start != null && start.isValid() && start.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }
    public void setStartForStructure(SectionPos section, Structure structure, StructureStart start, StructureAccess access) { access.setStartForStructure(structure, start); }
    public void addReferenceForStructure(SectionPos section, Structure structure, long reference, StructureAccess access) { access.addReferenceForStructure(structure, reference); }
}
