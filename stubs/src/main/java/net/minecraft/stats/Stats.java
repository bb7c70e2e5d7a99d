// Stand-in for Minecraft's net.minecraft.stats.Stats (not the game's code): the custom stat type and a few custom stats.
package net.minecraft.stats;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>(BuiltInRegistries.CUSTOM_STAT);
    public static final ResourceLocation JUMP = custom("jump");

    private static ResourceLocation custom(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        Registry.register(BuiltInRegistries.CUSTOM_STAT, id, id);
        CUSTOM.get(id);
        return id;
    }
}
