// Stand-in for Minecraft's net.minecraft.network.chat.Style (not the game's code): only the font part of a style.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(null);
    private final ResourceLocation font;

    private Style(ResourceLocation font) { this.font = font; }

    /** The font, or DEFAULT_FONT when unset. */
    public ResourceLocation getFont() { return font != null ? font : DEFAULT_FONT; }
    public Style withFont(ResourceLocation font) { return new Style(font); }
    /** This style with its unset parts taken from parent. */
    public Style applyTo(Style parent) { return font != null ? this : parent; }
    @Override public boolean equals(Object o) { return o instanceof Style s && Objects.equals(s.font, font); }
    @Override public int hashCode() { return Objects.hashCode(font); }
    @Override public String toString() { return "Style{font=" + font + "}"; }
}
