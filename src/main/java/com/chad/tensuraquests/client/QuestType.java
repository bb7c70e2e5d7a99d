package com.chad.tensuraquests.client;

import com.chad.tensuraquests.mixin.client.QuestFontAccess;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Typesetting for quest screens.
 *
 * <p>Each face is packaged at several sizes, and this class chooses the nearest
 * one for the requested logical size then applies only the remaining scale.
 * Lettering is laid out in pixels and scaled as a whole, so {@code 10} means
 * ten GUI pixels.
 */
public final class QuestType {
    public static final int LEFT = -1;
    public static final int CENTER = 0;
    public static final int RIGHT = 1;

    /** The three faces on offer. Each has sizes that exist as atlases. */
    public enum Face {
        DISPLAY(new String[]{"display_10", "display_12", "display_20", "display_24", "display_28"},
                new float[]{10f, 12f, 20f, 26f, 28f}),
        TITLE(new String[]{"garamond_12", "garamond_16", "garamond_20", "garamond_28"},
                new float[]{13.75f, 18f, 23f, 32.25f}),
        BODY(new String[]{"baskerville_10", "baskerville_12"},
                new float[]{9f, 10.75f});

        final String[] fonts;
        final float[] sizes;

        Face(String[] fonts, float[] sizes) {
            this.fonts = fonts;
            this.sizes = sizes;
        }
    }

    private record Pick(ResourceLocation font, float scale) {}
    /**
     * Glyph ink bands, cached per font set and then per codepoint. clearMetrics empties the cache
     * so the next measurement rebuilds it.
     */
    private static final Map<FontSet, Map<Integer, QuestTextMetrics.Band>> BANDS = new ConcurrentHashMap<>();

    private QuestType() {}

    private static Font font() {
        return Minecraft.getInstance().font;
    }

    /** The font to use for {@code face} at logical {@code size}. */
    private static Pick pick(Face face, float size) {
        // The pixel font scales from a logical size of 9, so size 18 draws at scale 2.
        if (QuestStyleSettings.pixelFont()) {
            // Draw the Minecraft font natively at the same logical size. Re-chosen
            // on every call so the toggle (and the quality slider) take effect live.
            return new Pick(ResourceLocation.withDefaultNamespace("default"), size / 9f);
        }

        // If every atlas is smaller than the request, the largest one is used and scaled up.
        int best = face.sizes.length - 1;
        // Allow down-selection within 8% so e.g. a 11pt request chooses the 12pt
        // atlas and scales it down slightly.
        for (int i = 0; i < face.sizes.length; i++) {
            // For a DISPLAY request of 10.8, the cutoff is 9.936, so the 10 atlas is chosen at
            // scale 1.08.
            if (face.sizes[i] >= size * 0.92f) { best = i; break; }
        }
        float scale = size / face.sizes[best];
        return new Pick(fontId(face.fonts[best], scale), scale);
    }

    /**
     * The font id for {@code face} baked at a glyph density derived from the
     * text density setting and {@code scale}. Densities below 4 carry a
     * {@code _g} suffix; density 4 is the unsuffixed bake.
     */
    public static ResourceLocation fontId(String face, float scale) {
        // Density times scale is rounded up and held to 1-4. For example, density 2 at scale 0.9
        // gives ceil(1.8) = 2, which is id face_g2.
        int g = Math.max(1, Math.min(4, (int) Math.ceil(QuestStyleSettings.textDensity() * scale)));
        return QuestTheme.id(g < 4 ? face + "_g" + g : face);
    }

    private static Component text(Pick pick, String value) {
        return Component.literal(value).withStyle(style -> style.withFont(pick.font));
    }

    /** Called when quality or face changes, so words are re-fitted at the new size. */
    public static void clearMetrics() {
        BANDS.clear();
    }

    /**
     * A {@link Font} for editable text. In pixel mode this is the vanilla font;
     * otherwise the default font resolves to the body face, and every other
     * font id resolves as usual.
     */
    public static Font readingFont() {
        if (QuestStyleSettings.pixelFont()) {
            return font();
        }
        // A new Font is built on every call. Its lookup goes through the current font sets each
        // time it resolves.
        return new Font(original -> {
            ResourceLocation bakes = original.equals(ResourceLocation.withDefaultNamespace("default"))
                    ? fontId("baskerville_10", 1f) : original;
            // Resolution goes through the main font's own font-set lookup, so font ids resolve as
            // they do elsewhere.
            return ((QuestFontAccess) font()).tensura_quests$fontSets().apply(bakes);
        }, false);
    }

    public static float nativeCentreY(Component text, float y) {
        // The text is measured in its own font at native size, hence scale 1.
        return band(new Pick(text.getStyle().getFont(), 1f), text.getString()).centreY(y, 1f);
    }

    /** The ink band of {@code text}, read and measured off the cut that draws it. */
    private static QuestTextMetrics.Band band(Pick pick, String text) {
        FontSet fonts = ((QuestFontAccess) font()).tensura_quests$fontSets().apply(pick.font);
        // Per-codepoint bands are measured once for each font set and reused by every string drawn
        // with it.
        var bands = BANDS.computeIfAbsent(fonts, ignored -> new ConcurrentHashMap<>());

        return QuestTextMetrics.ink(text, codepoint -> bands.computeIfAbsent(codepoint,
            ignored -> QuestTextMetrics.glyph(fonts.getGlyphInfo(codepoint, false))));
    }

    /** Cap height in pixels: the band the lettering actually fills, not its line box. */
    public static float height(Face face, String text, float size) {
        Pick pick = pick(face, size);
        // Bands are in unscaled font units, so they are multiplied by the pick's scale to get GUI
        // pixels.
        return band(pick, text).height() * pick.scale;
    }

    /**
     * Draws {@code text} at the given pixel {@code size} and {@code spacing},
     * centred horizontally on {@code centreX}, with its measured ink band
     * centred on {@code centreY}.
     */
    public static void centred(GuiGraphics graphics, Face face, String text, float centreX,
                               float centreY, float size, float spacing, int color) {
        // Raising y by half the ink height puts the band's middle on centreY.
        draw(graphics, face, text, centreX, centreY - height(face, text, size) / 2f, size, spacing, color, CENTER);
    }

    /** Longest prefix, with an ellipsis, that fits {@code maxWidth} at this size. */
    public static String fit(Face face, String text, float size, float spacing, float maxWidth) {
        return QuestTextMetrics.fit(text, maxWidth, value -> width(face, value, size, spacing));
    }

    /** {@link #draw} with {@link #fit} applied, so a label can never leave its box. */
    public static void fitted(GuiGraphics graphics, Face face, String text, float x, float y,
                              float maxWidth, float size, float spacing, int color, int align) {
        draw(graphics, face, fit(face, text, size, spacing, maxWidth), x, y, size, spacing, color, align);
    }

    /**
     * Lettering with its own dark undertone, rather than the shadow
     * {@code drawString} draws from the text's colour.
     *
     * <p>The undertone follows the text's opacity, so however faint the text,
     * its shadow stays dark.
     *
     * <p>The offset is 0.65 of a GUI pixel, in the space the caller has scaled,
     * so it grows and shrinks with the lettering.
     */
    private static void lettering(GuiGraphics graphics, FormattedCharSequence line,
                                  float x, float scale, int color) {
        // This is drawn inside the scaled pose, so the offset is divided by scale. At scale 2,
        // 0.325 font units still comes to 0.65 GUI pixels.
        float pixel = 0.65F / scale;
        // The undertone's alpha is 70% of the text's, so alpha 200 gives 140. Its RGB is always
        // the fixed near-black.
        int dark = Math.round((color >>> 24) * 0.70F) << 24 | 0x02050C;
        // The built-in shadow is off because this undertone replaces it.
        graphics.drawString(font(), line, x + pixel, pixel, dark, false);
        graphics.drawString(font(), line, x, 0f, color, false);
    }

    /** Width in pixels of {@code text} at the given pixel {@code size}, with {@code spacing} between glyphs. */
    public static float width(Face face, String text, float size, float spacing) {
        Pick pick = pick(face, size);
        // With no spacing, the whole string is measured in one call.
        if (spacing == 0f) return font().width(text(pick, text)) * pick.scale;

        float width = 0f;
        int codepoints = 0;
        for (int i = 0; i < text.length(); ) {
            int codepoint = text.codePointAt(i);
            // Text is measured per codepoint, so a surrogate pair counts as one glyph.
            width += font().width(text(pick, new String(Character.toChars(codepoint)))) * pick.scale;
            i += Character.charCount(codepoint);
            codepoints++;
        }
        // Spacing goes only between glyphs: 5 glyphs at spacing 1 add 4. Empty text gives 0.
        return width + spacing * Math.max(0, codepoints - 1);
    }

    /**
     * Draws {@code text} with its cap band at pixel {@code y}.
     *
     * <p>{@code align} places {@code x} at the left, centre or right edge of the
     * whole string.
     *
     * <p>With a non-zero {@code spacing} each glyph is drawn on its own, with
     * {@code spacing} added after each one.
     */
    public static void draw(GuiGraphics graphics, Face face, String text, float x, float y,
                            float size, float spacing, int color, int align) {
        // Text with alpha below 6 is skipped, as is empty text.
        if (color >>> 24 < 6 || text.isEmpty()) return;
        Pick pick = pick(face, size);

        float width = width(face, text, size, spacing);
        // Any align other than LEFT or CENTER is treated as RIGHT.
        float left = align == LEFT ? x : align == CENTER ? x - width / 2f : x - width;

        graphics.pose().pushPose();
        try {
            // The translate comes before the scale, so left and y stay in GUI pixels while the
            // glyphs are scaled.
            graphics.pose().translate(left, band(pick, text).drawY(y, pick.scale), 0f);
            graphics.pose().scale(pick.scale, pick.scale, 1f);

            if (spacing == 0f) {
                lettering(graphics, text(pick, text).getVisualOrderText(), 0f, pick.scale, color);
                // The finally block still pops the pose on this early return.
                return;
            }

            float cursor = 0f;
            for (int i = 0; i < text.length(); ) {
                int codepoint = text.codePointAt(i);
                String glyph = new String(Character.toChars(codepoint));
                Component component = text(pick, glyph);
                lettering(graphics, component.getVisualOrderText(), cursor, pick.scale, color);
                // The cursor is in scaled font units, so the GUI-pixel spacing is divided by scale
                // to match width().
                cursor += font().width(component) + spacing / pick.scale;
                i += Character.charCount(codepoint);
            }
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Splits {@code text} to {@code width} pixels at this size and face.
     *
     * <p>The width is converted to unscaled font pixels and never taken below 10.
     */
    public static List<FormattedCharSequence> lines(Face face, String text, float size, float width) {
        Pick pick = pick(face, size);
        // The wrap width is in unscaled font units and never drops below 10.
        return font().split(text(pick, text), Math.max(10, (int) (width / pick.scale)));
    }

    /**
     * Wraps {@code text} and draws each line, returning the top of the line after.
     */
    public static float paragraph(GuiGraphics graphics, Face face, String text, float x, float y,
                                  float width, float size, float leading, int color, int maxLines) {
        Pick pick = pick(face, size);
        List<FormattedCharSequence> lines = lines(face, text, size, width);

        // Leading follows the ink, never less than the caller asks for.
        QuestTextMetrics.Band band = band(pick, text);
        // The minimum lead is ink height plus the larger of 2 and 20% of size. For example, height
        // 7 at scale 1 and size 10 gives 9, so a leading of 12 wins.
        float lead = Math.max(leading, band.height() * pick.scale + Math.max(2f, size * 0.20f));
        int shown = maxLines > 0 ? Math.min(maxLines, lines.size()) : lines.size();
        for (int i = 0; i < shown; i++) {
            FormattedCharSequence line = lines.get(i);
            // Only the last shown line is shortened, and only when lines were cut off.
            if (maxLines > 0 && i == shown - 1 && shown < lines.size()) {
                String visual = toString(line);
                // Width for the ellipsis is reserved before cutting, and trailing spaces are
                // stripped so the ellipsis sits against the last word.
                line = text(pick, font().substrByWidth(text(pick, visual),
                    Math.max(10, (int) (width / pick.scale) - font().width(text(pick, "\u2026")))).getString()
                    .stripTrailing() + "\u2026").getVisualOrderText();
            }
            // Lines too faint to draw still advance y, so the return value matches
            // paragraphHeight.
            if (color >>> 24 >= 6) {
                graphics.pose().pushPose();
                try {
                    graphics.pose().translate(x, band.drawY(y, pick.scale), 0f);
                    graphics.pose().scale(pick.scale, pick.scale, 1f);
                    lettering(graphics, line, 0f, pick.scale, color);
                } finally {
                    graphics.pose().popPose();
                }
            }
            y += lead;
        }
        return y;
    }

    /** Height {@link #paragraph} would occupy, without drawing. */
    public static float paragraphHeight(Face face, String text, float size, float width, float leading, int maxLines) {
        Pick pick = pick(face, size);
        // This must match paragraph's lead formula, or measured and drawn heights will disagree.
        float lead = Math.max(leading, band(pick, text).height() * pick.scale + Math.max(2f, size * 0.20f));
        int count = lines(face, text, size, width).size();
        if (maxLines > 0) count = Math.min(maxLines, count);
        return count * lead;
    }

    /**
     * Collects codepoints in visual order and drops the styles.
     */
    private static String toString(FormattedCharSequence line) {
        StringBuilder text = new StringBuilder();
        line.accept((index, style, codepoint) -> {
            text.appendCodePoint(codepoint);
            return true;
        });
        return text.toString();
    }
}
