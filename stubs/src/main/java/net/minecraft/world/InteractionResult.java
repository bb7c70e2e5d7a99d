// Stand-in for Minecraft's net.minecraft.world.InteractionResult (not the game's code): the outcome of a use.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS, FAIL }
