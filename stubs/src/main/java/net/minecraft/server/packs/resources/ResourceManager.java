// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (not the game's code): the resource view handed to reload listeners.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
