// Stand-in for Minecraft's com.mojang.blaze3d.font.SheetGlyphInfo (not the game's code): a glyph's bitmap geometry.
package com.mojang.blaze3d.font;

public interface SheetGlyphInfo {
    int getPixelHeight();

    float getOversample();

    default float getBearingTop() { return 3.0F; }

    default float getTop() { return getBearingTop(); }

    default float getBottom() { return getTop() + getPixelHeight() / getOversample(); }
}
