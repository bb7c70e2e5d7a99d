// Stand-in for Minecraft's net.minecraft.world.level.GameType (not the game's code): the game modes.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, SPECTATOR }
