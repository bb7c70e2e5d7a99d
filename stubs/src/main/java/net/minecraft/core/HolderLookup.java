// Stand-in for Minecraft's net.minecraft.core.HolderLookup (not the game's code): only the Provider type is used.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {}
}
