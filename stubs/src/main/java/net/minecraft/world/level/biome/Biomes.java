// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes (not the game's code): keys of the biomes the
// stand-in RegistryAccess holds.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains"), FOREST = key("forest"), DESERT = key("desert"),
            OCEAN = key("ocean"), RIVER = key("river"), TAIGA = key("taiga"), NETHER_WASTES = key("nether_wastes"),
            THE_END = key("the_end"), THE_VOID = key("the_void");

    private Biomes() {}

    private static ResourceKey<Biome> key(String id) { return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(id)); }
}
