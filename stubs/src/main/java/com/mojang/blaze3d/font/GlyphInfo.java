// Stand-in for Minecraft's com.mojang.blaze3d.font.GlyphInfo (not the game's code): one glyph's advance, baked on request.
package com.mojang.blaze3d.font;

import java.util.function.Function;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;

public interface GlyphInfo {
    float getAdvance();

    /** Hands the glyph's sheet info to the baker at once and returns what it gives back. */
    BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> baker);
}
