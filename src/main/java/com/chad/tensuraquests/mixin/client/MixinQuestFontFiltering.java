/*
 * Rewrites the first boolean argument of AbstractTexture.setFilter when the method is entered, so
 * font textures get filtering whenever QuestStyleSettings.filtering() is true.
 */
package com.chad.tensuraquests.mixin.client;

import com.chad.tensuraquests.client.QuestStyleSettings;

import net.minecraft.client.gui.font.FontTexture;
import net.minecraft.client.renderer.texture.AbstractTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = AbstractTexture.class, remap = false)
public abstract class MixinQuestFontFiltering {
    /** Turns on texture filtering for font textures when the quest style settings ask for it. */
    @ModifyVariable(method = "setFilter(ZZ)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private boolean tensura_quests$filterLettering(boolean filter) {
        // && binds before ||, so a caller's true always stays true. A false becomes true only for
        // a FontTexture while filtering is on.
        return filter || (Object) this instanceof FontTexture && QuestStyleSettings.filtering();
    }
}
