package com.chad.tensuraquests.client;

/**
 * Geometry for the tracked-quest HUD panel. The panel shows up to three
 * objective rows, plus an overflow line when there are more objectives.
 *
 * Stateless: it is re-derived from the current screen on every call.
 */
public record QuestHudLayout(int x, int y, int width, int height, int shown) {
    private static final int MARGIN = 12;
    private static final int HEADER = 43;    // badge + title
    private static final int ROW = 27;       // one objective: text + progress bar
    private static final int OVERFLOW = 12;  // the "+ N more objectives" line

    /**
     * Preferred layout: at the left margin, vertically centred but not above
     * y = 45, with up to three objective rows.
     */
    public static QuestHudLayout of(int screenWidth, int screenHeight, int objectives) {
        int count = Math.max(0, objectives);
        int rows = Math.min(3, count); // objective rows shown
        // The width is a third of the screen, held to 135–196px, e.g. a 480px-wide screen gives
        // 160.
        int width = Math.min(196, Math.max(135, screenWidth / 3));
        // e.g. 5 objectives: 43 + 3·27 + 12 = 136.
        int height = HEADER + rows * ROW + (count > rows ? OVERFLOW : 0);
        // The panel is centred, but its top stays at 45 or below, e.g. screen height 270 with
        // panel height 136 gives y = 67.
        int y = Math.max(45, (screenHeight - height) / 2);
        return new QuestHudLayout(MARGIN, y, width, height, rows);
    }

    /**
     * Steps the row count down from of() until OverlaySpace finds room for the
     * panel; null when not even the header fits.
     */
    public static QuestHudLayout placed(int screenWidth, int screenHeight, int objectives) {
        QuestHudLayout want = of(screenWidth, screenHeight, objectives);
        int count = Math.max(0, objectives);
        // The width is the screen width less 8px, but at least 1.
        int maxW = Math.min(want.width(), Math.max(1, screenWidth - 8));
        for (int rows = want.shown(); rows >= 0; rows--) {
            // At zero rows the overflow line still appears when any objective exists, and it
            // counts them all.
            int needH = HEADER + rows * ROW + (count > rows ? OVERFLOW : 0);
            int[] room = OverlaySpace.place(screenWidth, screenHeight,
                    want.x(), want.y(), maxW, needH, null);
            if (room != null) {
                return new QuestHudLayout(room[0], room[1], room[2], room[3], rows);
            }
        }
        return null;
    }
}
