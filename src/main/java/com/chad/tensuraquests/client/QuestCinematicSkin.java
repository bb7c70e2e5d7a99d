/*
 * Draws a dark translucent panel. It uses QuestEffects.veil when that reports success and a flat
 * fill otherwise, then adds L-shaped corner marks with a small diamond at each corner.
 */
package com.chad.tensuraquests.client;

import net.minecraft.client.gui.GuiGraphics;

/** Glass panel with corner accents. */
public final class QuestCinematicSkin {
    private QuestCinematicSkin() { }

    public static void glass(GuiGraphics graphics, int x, int y, int width, int height, float reveal) {
        if (!QuestEffects.veil(graphics, x, y, width, height, reveal)) graphics.fill(x, y, x + width, y + height, 0xD0020A18);
        corners(graphics, x, y, width, height, 0x805FA3CD);
    }

    public static void corners(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        // Arms are a quarter of the shorter side, capped at 13, and start 3 pixels out from the
        // corner, e.g. a 40x20 panel gets 5-pixel arms.
        float l = Math.min(13, Math.min(width, height) / 4f);
        for (int sx : new int[]{0, 1}) for (int sy : new int[]{0, 1}) {
            // sx and sy pick the corner, and dx and dy point its arms inward.
            float cx = x + sx * width, cy = y + sy * height, dx = sx == 0 ? 1 : -1, dy = sy == 0 ? 1 : -1;
            QuestTheme.line(graphics, cx + dx * 3, cy, cx + dx * l, cy, .6f, color);
            QuestTheme.line(graphics, cx, cy + dy * 3, cx, cy + dy * l, .6f, color);
            QuestTheme.diamond(graphics, cx + dx * 2, cy + dy * 2, 1.5f, color);
        }
    }
}
