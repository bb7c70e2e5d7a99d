// Stand-in for Minecraft's net.minecraft.client.gui.font.glyphs.BakedGlyph (not the game's code): a glyph placed on a font texture (type only here).
package net.minecraft.client.gui.font.glyphs;

public class BakedGlyph {
}
