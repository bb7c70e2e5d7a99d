// Stand-in for Minecraft's net.minecraft.client.gui.font.FontSet (not the game's code): the glyphs of one font id, every one 6 wide with ink rows 0..7.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.SheetGlyphInfo;

import java.util.function.Function;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;

public class FontSet {
    private static final SheetGlyphInfo SHEET = new SheetGlyphInfo() {
        @Override public int getPixelHeight() { return 7; }
        @Override public float getOversample() { return 1.0F; }
        @Override public float getBearingTop() { return 0.0F; }
    };
    private static final GlyphInfo GLYPH = new GlyphInfo() {
        @Override public float getAdvance() { return 6.0F; }
        @Override public BakedGlyph bake(Function<SheetGlyphInfo, BakedGlyph> baker) { return baker.apply(SHEET); }
    };

    public GlyphInfo getGlyphInfo(int codePoint, boolean filterFishyGlyphs) {
        return GLYPH;
    }
}
