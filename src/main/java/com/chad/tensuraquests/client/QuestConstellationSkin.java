/*
 * Draws decorative figures from QuestTheme primitives. seal combines concentric rings, 48 radial
 * ticks and two overlapping triangles, all of which may rotate slowly. surface paints a panel
 * through QuestEffects, falling back to a gradient with a rim. search, chapter and check build on
 * these, and chapter adds a faint static seal only on panels taller than 85 pixels.
 */
package com.chad.tensuraquests.client;

import net.minecraft.client.gui.GuiGraphics;

/** Reusable arcane artwork. */
public final class QuestConstellationSkin {
    private QuestConstellationSkin() {}

    public static void seal(GuiGraphics g, float cx, float cy, float radius, int color, boolean spin) {
        if (radius <= 0) return;
        // The angle comes from wall-clock time, one radian per 85 seconds; spin false or reduced
        // motion freezes it at 0.
        double t = spin && !QuestStyleSettings.reducedMotion()
                ? System.currentTimeMillis() / 85000.0 : 0.0;
        QuestTheme.ring(g, cx, cy, radius, .65f, color);
        QuestTheme.ring(g, cx, cy, radius * .94f, .45f, color);
        QuestTheme.ring(g, cx, cy, radius * .79f, .45f, color);
        QuestTheme.ring(g, cx, cy, radius * .74f, .50f, color);
        // The ticks are spaced pi/24 (7.5 degrees) apart. Every fourth tick, 12 in all, starts
        // further in and gets a diamond at .82 of the radius, sized by radius but capped at 3.
        for (int i = 0; i < 48; i++) {
            double a = t + i * Math.PI / 24;
            double cos = Math.cos(a), sin = Math.sin(a);
            float r0 = radius * (i % 4 == 0 ? .87f : .91f);
            QuestTheme.line(g, cx + (float) cos * r0, cy + (float) sin * r0,
                    cx + (float) cos * radius * .93f, cy + (float) sin * radius * .93f, .5f, color);
            if (i % 4 == 0) QuestTheme.diamond(g, cx + (float) cos * radius * .82f,
                    cy + (float) sin * radius * .82f, Math.min(3, radius * .022f), color);
        }
        for (int i = 0; i < 6; i++) {
            // Six points at 60-degree steps, each joined to the point 120 degrees ahead, trace two
            // triangles at .7 of the radius.
            double a = t + i * Math.PI / 3, b = a + Math.PI * 2 / 3;
            QuestTheme.line(g, cx + (float) Math.cos(a) * radius * .7f, cy + (float) Math.sin(a) * radius * .7f,
                    cx + (float) Math.cos(b) * radius * .7f, cy + (float) Math.sin(b) * radius * .7f, .4f, color);
        }
    }

    public static void surface(GuiGraphics g, int x, int y, int w, int h, float glow, boolean shine, boolean disabled) {
        // When QuestEffects.surface reports that it drew, the gradient fallback is skipped.
        if (QuestEffects.surface(g, x, y, w, h, glow, shine, disabled)) return;
        // The fallback brightens its fill and rim when glow exceeds .4 or the surface is disabled.
        int fill = disabled || glow > .4 ? 0xFF123F68 : 0xFF091B32;
        g.fillGradient(x, y, x + w, y + h, fill, 0xFF040D1C);
        QuestTheme.rim(g, x, y, w, h, disabled || glow > .4 ? QuestTheme.CYAN : 0xFF33577C);
    }

    public static void search(GuiGraphics g, int x, int y, int w, int h, boolean active) {
        // An active field passes full glow, which selects the bright fallback fill.
        surface(g, x, y, w, h, active ? 1 : 0, true, false);
        QuestTheme.ring(g, x + w - 15, y + h / 2f - 1, 3.3f, .75f, QuestTheme.MUTED);
        QuestTheme.line(g, x + w - 12, y + h / 2f + 2, x + w - 9, y + h / 2f + 5, .8f, QuestTheme.MUTED);
    }

    public static void chapter(GuiGraphics g, int x, int y, int w, int h, boolean selected, boolean locked) {
        surface(g, x, y, w, h, selected ? .75f : 0f, true, false);
        // Seal radius is the smaller of 43% of the height and 18% of the width, e.g. a 300x100
        // panel gives min(43, 54) = 43, centred 77% across.
        if (h > 85) seal(g, x + w * .77f, y + h * .5f, Math.min(h * .43f, w * .18f), 0x1F3C86D2, false);
        if (selected) QuestTheme.line(g, x + 1, y + 8, x + 1, y + h - 8, 1.5f, QuestTheme.CYAN);
        if (locked) QuestTheme.lock(g, x + w - 10, y + 8, 6, QuestTheme.MUTED);
    }

    public static void check(GuiGraphics g, float x, float y, float s, int color) {
        // Two strokes: a short one down-right to the elbow at (x - s/4, y + .6s), then a long one
        // up-right to (x + s, y - .7s).
        QuestTheme.line(g, x - s, y, x - s * .25f, y + s * .6f, 1, color);
        QuestTheme.line(g, x - s * .25f, y + s * .6f, x + s, y - s * .7f, 1, color);
    }
}
