// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (not the game's code): a server level's generator and noise state.
package net.minecraft.server.level;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ChunkGenerator generator = new ChunkGenerator(new BiomeSource());
    private final RandomState randomState;

    public ServerChunkCache(long seed) { randomState = RandomState.create(seed); }
    public ChunkGenerator getGenerator() { return generator; }
    public RandomState randomState() { return randomState; }
}
