// Stand-in for Minecraft's net.minecraft.core.SectionPos (not the game's code): a 16x16x16 section position.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static int blockToSectionCoord(int block) { return block >> 4; }
    public static SectionPos of(ChunkPos chunk, int sectionY) { return new SectionPos(chunk.x, sectionY, chunk.z); }
}
