// Stand-in for Minecraft's net.minecraft.world.MenuProvider (not the game's code): something that opens a menu.
package net.minecraft.world;

public interface MenuProvider {
}
