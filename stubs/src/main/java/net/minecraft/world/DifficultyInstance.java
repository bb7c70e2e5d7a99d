// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance (not the game's code): local difficulty, a plain token here.
package net.minecraft.world;

public class DifficultyInstance {
}
