// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource (not the game's code): passed through only.
package net.minecraft.world.level.biome;

public class BiomeSource {}
