// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener (not the game's code): a reload listener with one synchronous step.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    @Override default void reload(ResourceManager manager) { onResourceManagerReload(manager); }

    void onResourceManagerReload(ResourceManager manager);
}
