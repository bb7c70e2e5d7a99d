/*
 * Finds a position for an overlay box of w by h inside a screen of sw by sh while avoiding blocked
 * rectangles given as {x, y, w, h}. When tensurahud's HudSpace loads, place forwards to it
 * reflectively. Otherwise, or when that call throws, place clamps the box locally and returns {x,
 * y, w, h}, or null if it cannot fit.
 */
package com.chad.tensuraquests.client;

import java.lang.reflect.Method;

public final class OverlaySpace {
    /**
     * Looked up once at class initialisation; null when the class or method cannot be found.
     */
    private static final Method PLACE = find();
    private OverlaySpace() { }

    private static Method find() {
        try {
            return Class.forName("com.chad.tensurahud.client.hud.HudSpace")
                    .getMethod("place", int.class, int.class, int.class, int.class, int.class,
                            int.class, int[][].class);
        } catch (ReflectiveOperationException | LinkageError ignored) { return null; }
    }

    /** Delegates to HudSpace when it is present, otherwise places the box locally. */
    public static int[] place(int sw, int sh, int x, int y, int w, int h, int[][] blocked) {
        if (PLACE != null) {
            try { return (int[]) PLACE.invoke(null, sw, sh, x, y, w, h, blocked); }
            catch (ReflectiveOperationException | LinkageError ignored) { }
        }
        // A 4-pixel margin is kept on each side, so on a 320-wide screen any box wider than 312 is
        // rejected.
        if (w <= 0 || h <= 0 || w > sw - 8 || h > sh - 8) return null;
        x = Math.clamp(x, 4, sw - w - 4);
        y = Math.clamp(y, 4, sh - h - 4);
        if (blocked != null) {
            for (int[] obstacle : blocked) {
                // The box is rejected rather than moved when it comes within 6 pixels of any
                // obstacle.
                if (obstacle != null && x < obstacle[0] + obstacle[2] + 6
                        && x + w + 6 > obstacle[0]
                        && y < obstacle[1] + obstacle[3] + 6
                        && y + h + 6 > obstacle[1]) return null;
            }
        }
        return new int[]{x, y, w, h};
    }
}
