// Stand-in for Minecraft's net.minecraft.stats.Stats (not the game's code): the custom stat type and a few custom stats.
package net.minecraft.stats;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>(BuiltInRegistries.CUSTOM_STAT);
    public static final ResourceLocation JUMP = custom("jump"), PLAY_TIME = custom("play_time"), DEATHS = custom("deaths"),
            MOB_KILLS = custom("mob_kills"), PLAYER_KILLS = custom("player_kills"), WALK_ONE_CM = custom("walk_one_cm"),
            SPRINT_ONE_CM = custom("sprint_one_cm"), DAMAGE_DEALT = custom("damage_dealt"), FISH_CAUGHT = custom("fish_caught"),
            ANIMALS_BRED = custom("animals_bred"), TIME_SINCE_DEATH = custom("time_since_death");

    private Stats() {}

    private static ResourceLocation custom(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        Registry.register(BuiltInRegistries.CUSTOM_STAT, id, id);
        CUSTOM.get(id);
        return id;
    }
}
