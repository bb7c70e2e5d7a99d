// Stand-in for Minecraft's net.minecraft.client.gui.font.FontTexture (not the game's code): a glyph sheet texture (type only here).
package net.minecraft.client.gui.font;

import net.minecraft.client.renderer.texture.AbstractTexture;

public class FontTexture extends AbstractTexture {
}
