// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (not the game's code): a server's level with its saved data,
// chunk source and structure manager.
package net.minecraft.server.level;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager(this);
    private final StructureTemplateManager structureTemplates = new StructureTemplateManager();

    /** stand-in host hook: the level's data lives under worldDir/dimensions/namespace/path/data; its clock starts at the server's saved game time. */
    public ServerLevel(MinecraftServer server, Path worldDir, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        dataStorage = new DimensionDataStorage(worldDir.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath()).resolve("data"), server.registryAccess());
        chunkSource = new ServerChunkCache(getSeed());
        gameTime = server.savedGameTime();
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public long getSeed() { return server.getWorldSeed(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public StructureManager structureManager() { return structureManager; }
    public StructureTemplateManager getStructureManager() { return structureTemplates; }

    /** stand-in host hook: one game tick: the clock, then every entity. */
    public void tick() {
        gameTime++;
        for (Entity entity : getAllEntities()) if (!entity.isRemoved()) entity.tick();
    }
}
