// Stand-in for Minecraft's net.minecraft.core.Direction (not the game's code): the six block faces.
package net.minecraft.core;

public enum Direction { UP }
