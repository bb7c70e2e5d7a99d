// Stand-in for Minecraft's net.minecraft.world.entity.MobSpawnType (not the game's code): why a mob spawned.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, CHUNK_GENERATION, EVENT }
