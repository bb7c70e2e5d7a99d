/*
 * Generated accessor for Font's private fonts field, the function that maps a font's resource
 * location to its FontSet, so other code can reach the glyph sets a Font draws with.
 */
package com.chad.tensuraquests.mixin.client;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Font.class, remap = false)
public interface QuestFontAccess {
    @Accessor("fonts")
    Function<ResourceLocation, FontSet> tensura_quests$fontSets();
}
