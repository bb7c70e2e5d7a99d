// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes (not the game's code): keys of the biomes the
// stand-in RegistryAccess holds.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    public static final ResourceKey<Biome> FOREST = key("forest");

    private static ResourceKey<Biome> key(String id) { return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(id)); }
}
