// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager (not the game's code): the loaded advancements by id.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
    /** stand-in host hook: loads an advancement with this id. */
    public AdvancementHolder add(ResourceLocation id) { return advancements.computeIfAbsent(id, AdvancementHolder::new); }
}
