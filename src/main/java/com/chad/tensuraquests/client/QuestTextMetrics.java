/*
 * Text layout helpers that take measuring and glyph-lookup functions, so they run without a live
 * font. fit shortens a string to a width with a trailing ellipsis. glyph reads one glyph's
 * vertical bounds into a Band, and ink merges those bands across a string, skipping whitespace.
 * Where nothing can be measured, each helper falls back to a band from 0 to 7.
 */
package com.chad.tensuraquests.client;

import com.mojang.blaze3d.font.GlyphInfo;

import java.util.function.IntFunction;
import java.util.function.ToDoubleFunction;

/** Text geometry helpers that stay testable without a live Minecraft font. */
public final class QuestTextMetrics {
    /** Font-space vertical extent of the visible pixels. */
    public record Band(float top, float bottom) {
        /**
         * Clamps to zero so an inverted band never reports a negative height.
         */
        public float height() {
            return Math.max(0F, bottom - top);
        }

        /**
         * Shifts the draw position so the topmost inked pixel lands on slotTop. For example, top
         * 1, scale 2 and slotTop 10 give 8.
         */
        public float drawY(float slotTop, float scale) {
            return slotTop - top * scale;
        }

        /**
         * Subtracts the scaled midpoint of the band, so the ink, rather than the line box, is
         * centred on slotCentre.
         */
        public float centreY(float slotCentre, float scale) {
            return slotCentre - (top + bottom) * scale * 0.5F;
        }
    }

    private QuestTextMetrics() {
    }

    /** Remove code points from the end until the text plus ellipsis fits. */
    public static String fit(String value, float width, ToDoubleFunction<String> measure) {
        if (width <= 0F) {
            return "";
        }
        if (measure.applyAsDouble(value) <= width) {
            return value;
        }
        // If even the ellipsis on its own is too wide, nothing is returned at all.
        if (measure.applyAsDouble("…") > width) {
            return "";
        }
        int end = value.length();
        while (end > 0) {
            // Steps back by whole code points so a surrogate pair is never split. Trailing spaces
            // are stripped before the ellipsis is added, so "to do" at width for three characters
            // becomes "to…" rather than "to …".
            end = value.offsetByCodePoints(end, -1);
            String candidate = value.substring(0, end).stripTrailing() + "…";
            if (measure.applyAsDouble(candidate) <= width) {
                return candidate;
            }
        }
        return "…";
    }

    public static Band glyph(GlyphInfo info) {
        if (info == null) {
            return new Band(0F, 7.0F);
        }
        // The lambda cannot assign locals, so it writes into this array. The 0..7 defaults remain
        // if bake never invokes the callback.
        float[] bounds = {0F, 7.0F};
        info.bake(glyph -> {
            bounds[0] = glyph.getTop();
            bounds[1] = glyph.getBottom();
            return null;
        });
        return new Band(bounds[0], bounds[1]);
    }

    /**
     * Measure visible pixels without drawing. Whitespace does not enlarge the
     * ink band.
     */
    public static Band ink(String text, IntFunction<Band> lookup) {
        // Starting at the infinities lets the first non-whitespace glyph set both edges.
        float top = Float.POSITIVE_INFINITY;
        float bottom = Float.NEGATIVE_INFINITY;
        for (int index = 0; index < text.length();) {
            int glyph = text.codePointAt(index);
            index += Character.charCount(glyph);
            if (Character.isWhitespace(glyph)) {
                continue;
            }
            Band band = lookup.apply(glyph);
            top = Math.min(top, band.top());
            bottom = Math.max(bottom, band.bottom());
        }
        // Empty or all-whitespace text leaves the infinities untouched and yields the 0..7 default
        // band.
        return Float.isFinite(top) && Float.isFinite(bottom)
                ? new Band(top, bottom) : new Band(0F, 7.0F);
    }
}
