package com.chad.tensuraquests.client;

/**
 * Timing shared by everything that fills in, so a tree sketches itself
 * consistently: leftmost work leads and the rightmost arrives last. A node
 * starts filling while the line feeding it is still completing.
 */
public final class QuestTrace {
    private QuestTrace() {}

    public static final float EDGE_START = 0.30F;
    public static final float EDGE_SPREAD = 0.50F;
    public static final float EDGE_DRAW = 0.58F;

    /** Nodes settle while the line feeding them is still completing. */
    public static final float NODE_START = 0.68F;
    public static final float NODE_DRAW = 0.60F;

    /** {@code sceneX} normalised to 0-1 across the board. */
    private static float column(float sceneX) {
        // The board spans scene x 24 to 688, so x 356 gives 0.5. Values outside that range are
        // clamped to 0 or 1.
        return QuestMotion.clamp01((sceneX - 24.0F) / 664.0F);
    }

    /** The fraction of a line drawn by {@code progress}, for a line starting at {@code sceneX}. */
    public static float edge(float progress, float sceneX) {
        // The start runs from 0.30 at the left edge to 0.80 at the right. Every line gets the same
        // 0.58 window, so the rightmost one ends at 1.38.
        float start = EDGE_START + column(sceneX) * EDGE_SPREAD;
        return QuestMotion.smooth(progress, start, start + EDGE_DRAW);
    }

    /** The fraction of a node at {@code sceneX} drawn by {@code progress}; {@code early} nodes start almost at once. */
    public static float node(float progress, float sceneX, boolean early) {
        // Early nodes start at 0.06 plus the same column delay, so they still stagger left to
        // right.
        float start = (early ? 0.06F : NODE_START) + column(sceneX) * EDGE_SPREAD;
        return QuestMotion.smooth(progress, start, start + NODE_DRAW);
    }
}
