// Stand-in for Minecraft's net.minecraft.advancements.AdvancementHolder (not the game's code): an advancement by id
// (the game's record also carries the Advancement definition; the stand-in has none).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {}
