// Stand-in for Minecraft's net.minecraft.client.gui.Font (not the game's code): text measuring with a fixed advance of 6 per code point, and word wrapping.
// In the game the host's mixin framework adds the mod's QuestFontAccess to Font through its @Accessor on the private field fonts;
// this stand-in implements that interface directly. Not final, so QuestType's cast works.
package net.minecraft.client.gui;

import com.chad.tensuraquests.mixin.client.QuestFontAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.font.FontSet;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class Font implements QuestFontAccess {
    private static final int ADVANCE = 6;
    public final int lineHeight = 9;
    private final Function<ResourceLocation, FontSet> fonts;

    public Font(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) {
        this.fonts = fonts;
    }

    @Override public Function<ResourceLocation, FontSet> tensura_quests$fontSets() { return fonts; }

    public int width(String text) { return text.codePointCount(0, text.length()) * ADVANCE; }

    public int width(FormattedText text) { return width(text.getString()); }

    /** The longest prefix that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        for (int w = ADVANCE; end < text.length() && w <= maxWidth; w += ADVANCE) end = text.offsetByCodePoints(end, 1);
        return text.substring(0, end);
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth), style(text));
    }

    /**
     * Wraps as the game does: a line breaks at the last space that fits (the space is dropped), else
     * before the first code point that does not fit (each line takes at least one); '\n' always
     * breaks. Empty text gives no lines.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        String s = text.getString();
        List<FormattedCharSequence> lines = new ArrayList<>();
        boolean newline = false;
        for (int start = 0; start < s.length(); ) {
            int cut = -1, skip = 0, space = -1, w = 0;
            for (int i = start; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
                int cp = s.codePointAt(i);
                if (cp == '\n') { cut = i; skip = 1; break; }
                if (cp == ' ') space = i;
                w += ADVANCE;
                if (i > start && w > maxWidth) { cut = space >= 0 ? space : i; skip = space >= 0 ? 1 : 0; break; }
            }
            if (cut < 0) cut = s.length();
            lines.add(FormattedCharSequence.forward(s.substring(start, cut), style(text)));
            newline = cut < s.length() && s.charAt(cut) == '\n';
            start = cut + skip;
        }
        if (newline) lines.add(FormattedCharSequence.EMPTY);
        return lines;
    }

    /** The stand-in keeps one style per text: a component's own, else none. */
    private static Style style(FormattedText text) { return text instanceof Component c ? c.getStyle() : Style.EMPTY; }

    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> { out.appendCodePoint(codePoint); return true; });
        return out.toString();
    }
}
