// Stand-in for Minecraft's net.minecraft.core.Direction (not the game's code): a block face (only UP is named here).
package net.minecraft.core;

public enum Direction { UP }
