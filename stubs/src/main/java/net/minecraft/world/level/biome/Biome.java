// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (not the game's code): biomes are told apart by their
// registry key only (see RegistryAccess.builtin()).
package net.minecraft.world.level.biome;

public final class Biome {}
