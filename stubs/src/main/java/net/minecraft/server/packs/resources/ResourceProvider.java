// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceProvider (not the game's code): looks resources up by id.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);
}
