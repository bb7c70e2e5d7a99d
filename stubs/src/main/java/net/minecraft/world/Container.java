// Stand-in for Minecraft's net.minecraft.world.Container (not the game's code): slots of item stacks.
package net.minecraft.world;

public interface Container {
}
