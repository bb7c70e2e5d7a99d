// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (not the game's code): a loaded chunk of a level (blocks stay in the level).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos pos) { super(pos); }
}
