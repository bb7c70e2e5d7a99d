// Stand-in for Minecraft's net.minecraft.world.level.chunk.StructureAccess (not the game's code): structure starts and references kept per chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public interface StructureAccess {
    void setStartForStructure(Structure structure, StructureStart start);
    void addReferenceForStructure(Structure structure, long reference);
}
