// Stand-in for Minecraft's net.minecraft.world.level.Level (not the game's code): one dimension's blocks (air unless set), entities,
// biome, clock and build range.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final int minBuildHeight, maxBuildHeight;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final RandomSource random = RandomSource.create();
    private Holder<Biome> biome;
    protected long gameTime;

    /** The nether and the end build from 0 to 256, every other dimension from -64 to 320. */
    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        boolean low = dimension.equals(NETHER) || dimension.equals(END);
        minBuildHeight = low ? 0 : -64;
        maxBuildHeight = low ? 256 : 320;
        setBiome(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(dimension.equals(NETHER) ? "nether_wastes" : dimension.equals(END) ? "the_end" : "plains")));
    }
    private static ResourceKey<Level> key(String path) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path)); }

    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public MinecraftServer getServer() { return null; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, 64, 0); }
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(); }
    @Override public int getMinBuildHeight() { return minBuildHeight; }
    public int getMaxBuildHeight() { return maxBuildHeight; }

    /** The whole level has one biome. */
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }
    public void setBiome(ResourceKey<Biome> key) { biome = registryAccess.registryOrThrow(Registries.BIOME).getHolderOrThrow(key); } // stand-in host hook

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity entity) { blockEntities.put(entity.getBlockPos(), entity); }
    /** A changed block drops the block entity at its position. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        BlockState old = state.isAir() ? blocks.remove(pos) : blocks.put(pos, state);
        if (old == state) return false;
        blockEntities.remove(pos);
        return true;
    }
    /** One above the highest block that is not air in the column (every heightmap type alike), or the bottom of the level. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = minBuildHeight;
        for (BlockPos pos : blocks.keySet()) if (pos.getX() == x && pos.getZ() == z) top = Math.max(top, pos.getY() + 1);
        return top;
    }
    /** True when no block that is not air and holds no fluid overlaps the box. */
    public boolean noCollision(AABB box) {
        for (BlockPos pos : blocks.keySet())
            if (box.intersects(new AABB(pos)) && getBlockState(pos).getFluidState().isEmpty()) return false;
        return true;
    }
    public LevelChunk getChunk(int x, int z) { return chunks.computeIfAbsent(ChunkPos.asLong(x, z), key -> new LevelChunk(this, new ChunkPos(x, z))); }

    /** Posts EntityJoinLevelEvent; false when it is cancelled or the entity's UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID()) || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        return true;
    }
    public void removeEntity(Entity entity) { entities.remove(entity.getUUID(), entity); } // stand-in host hook
    public Entity getEntity(UUID id) { return entities.get(id); }
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities.values()); } // stand-in host hook
    public Player getPlayerByUUID(UUID id) { return entities.get(id) instanceof Player player ? player : null; }
    /** The entities of the class whose box meets the area and that pass the filter, in a new mutable list. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values())
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        return found;
    }
}
