// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener (not the game's code): something rebuilt on a resource reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Stand-in: the game's reload takes a barrier, profilers and executors; the stand-in runs it at once on the caller's thread. */
    void reload(ResourceManager manager);
}
