/*
 * Screen-layout math for a quest graph view. arrange splits the window into chapter, graph and
 * details rectangles. fit and focus produce a Camera, an offset plus zoom mapping graph
 * coordinates to screen. radius, icons and labels pick detail levels from zoom, reserveLabel
 * places labels greedily without overlap, and clip trims segments to a rectangle. Every member is
 * a static function or an immutable record.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;

import java.util.List;

/** Pure layout/camera math with no Minecraft or render-state dependency. */
public final class QuestGraphLayout {
    public record Rect(int x, int y, int width, int height) {
        public int right() { return x + width; }
        public int bottom() { return y + height; }
        public double cx() { return x + width / 2.0; }
        public double cy() { return y + height / 2.0; }
        /**
         * Right and bottom edges are exclusive here; intersects instead treats the circle as its
         * bounding square with inclusive edges.
         */
        public boolean contains(double px, double py) { return px >= x && px < right() && py >= y && py < bottom(); }
        public boolean intersects(double px, double py, double radius) {
            return px + radius >= x && px - radius <= right() && py + radius >= y && py - radius <= bottom();
        }
    }

    public record Layout(Rect chapters, Rect graph, Rect details, boolean compact) {}

    /** Line segment whose endpoints are stored in half-pixel units. */
    public record Stroke(int x1, int y1, int x2, int y2, int color, boolean optional) {
        /**
         * Doubling before rounding keeps half-pixel precision in ints, e.g. 10.26 becomes 21,
         * meaning 10.5; only the first four values of points are read.
         */
        public static Stroke of(double[] points, int color, boolean optional) {
            return new Stroke(
                    (int) Math.round(points[0] * 2), (int) Math.round(points[1] * 2),
                    (int) Math.round(points[2] * 2), (int) Math.round(points[3] * 2),
                    color, optional);
        }
    }

    /**
     * Screen position is offset plus graph coordinate times zoom.
     */
    public record Camera(double x, double y, double zoom) {
        public double screenX(double graphX) { return x + graphX * zoom; }
        public double screenY(double graphY) { return y + graphY * zoom; }
        /**
         * Scales about the screen point (centerX, centerY), which stays fixed. With x 100, zoom 1,
         * value 2 and center 200, x becomes 0, so graph X 100 still lands at 200.
         */
        public Camera zoom(double value, double centerX, double centerY) {
            // The ratio uses the clamped zoom, so hitting the 0.0001 or 2.2 limit does not shift
            // the view.
            double next = Math.clamp(zoom * value, 0.0001, 2.2);
            double ratio = next / zoom;
            return new Camera(centerX + (x - centerX) * ratio, centerY + (y - centerY) * ratio, next);
        }
    }

    private QuestGraphLayout() {}

    /** Full-size layout places panels side by side; compact layout stacks details below the graph. */
    public static Layout arrange(int w, int h, int top, int bottom, int margin) {
        int usableH = Math.max(1, bottom - top);
        int usableW = Math.max(1, w - margin * 2);
        // Compact layout stacks a short details strip under a full-width graph.
        boolean compact = w < 440 || usableH < 190;
        // The chapter column appears only on windows at least 620 wide and 180 tall, at a sixth of
        // the width clamped to 94..128; otherwise its width is 0.
        int chapterW = w >= 620 && usableH >= 180 ? Math.min(128, Math.max(94, w / 6)) : 0;
        int gap = 8;
        Rect chapters = new Rect(margin, top, chapterW, usableH);
        if (compact) {
            // The details strip is a third of the usable height clamped to 26..36, anchored at
            // bottom with an 8-unit gap above it.
            int detailsH = Math.min(36, Math.max(26, usableH / 3));
            Rect graph = new Rect(margin, top, usableW, Math.max(1, usableH - detailsH - gap));
            Rect details = new Rect(margin, bottom - detailsH, usableW, detailsH);
            return new Layout(chapters, graph, details, true);
        }
        // Details take 30% of the width, clamped to 164..248, against the right margin; the graph
        // fills the space between.
        int detailsW = Math.min(248, Math.max(164, w * 30 / 100));
        Rect details = new Rect(w - margin - detailsW, top, detailsW, usableH);
        int graphX = margin + (chapterW == 0 ? 0 : chapterW + gap);
        Rect graph = new Rect(graphX, top, Math.max(1, details.x() - gap - graphX), usableH);
        return new Layout(chapters, graph, details, false);
    }

    /**
     * Fits the bounding box of quest positions into the area and centres it. An empty list puts
     * graph origin at the area centre at zoom 1.
     */
    public static Camera fit(List<QuestBook.Quest> quests, Rect area) {
        if (quests.isEmpty()) return new Camera(area.cx(), area.cy(), 1.0);
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = minX, maxY = maxX;
        for (var q : quests) {
            minX = Math.min(minX, q.x());
            maxX = Math.max(maxX, q.x());
            minY = Math.min(minY, q.y());
            maxY = Math.max(maxY, q.y());
        }
        // Spans get 90 and 105 extra graph units plus floors of 120 and 100; the tighter axis sets
        // zoom, capped at 1.05. Quests spanning x 0..300 and y 0..100 in a 400 by 300 area give
        // min(330/390, 224/205), about 0.846.
        double padX = Math.min(70, area.width() * 0.24);
        double padY = Math.min(76, area.height() * 0.40);
        double spanX = maxX - minX + 90;
        double spanY = maxY - minY + 105;
        double zoom = Math.min(Math.max(1, area.width() - padX) / Math.max(120, spanX),
                Math.max(1, area.height() - padY) / Math.max(100, spanY));
        zoom = Math.clamp(zoom, 0.0001, 1.05);
        return new Camera(area.cx() - (minX + maxX) / 2 * zoom,
                area.cy() - (area.height() >= 100 ? 8 : 0) - (minY + maxY) / 2 * zoom, zoom);
    }

    public static Camera focus(QuestBook.Quest quest, Rect area, double zoom) {
        // Zoom is forced into 0.85..2.2 and the quest is centred, lifted 8 units like fit when the
        // area is at least 100 tall.
        double z = Math.clamp(Math.max(0.85, zoom), 0.85, 2.2);
        return new Camera(area.cx() - quest.x() * z,
                area.cy() - (area.height() >= 100 ? 8 : 0) - quest.y() * z, z);
    }

    /** Node radius in screen units for the given zoom. */
    public static float radius(double zoom) {
        // Zoom 1 gives 25; tiny zooms floor at 0.30 and large ones cap at 34.
        return (float) Math.clamp(25.0 * zoom, 0.30, 34.0);
    }

    /**
     * Icons appear from zoom 0.38 and labels from 0.60.
     */
    public static boolean icons(double zoom) { return zoom >= 0.38; }
    public static boolean labels(double zoom) { return zoom >= 0.60; }

    /**
     * A label is refused if it leaves area or overlaps one already accepted; on success it is
     * appended to accepted, so call order sets priority.
     */
    public static boolean reserveLabel(Rect area, Rect label, List<Rect> accepted) {
        if (label.x() < area.x() || label.y() < area.y()
                || label.right() > area.right() || label.bottom() > area.bottom()) return false;
        for (Rect other : accepted) {
            // Strict comparisons let labels that only touch edges both be accepted.
            if (label.x() < other.right() && label.right() > other.x()
                    && label.y() < other.bottom() && label.bottom() > other.y()) return false;
        }
        accepted.add(label);
        return true;
    }

    /** Slab clip returning {x1,y1,x2,y2}, or null when no visible segment remains. */
    public static double[] clip(Rect r, double x1, double y1, double x2, double y2) {
        // Liang–Barsky clipping: t0 and t1 bound the visible part of the segment, parameterized
        // 0..1. For rect (0,0,10,10) and segment (-5,5) to (5,5), the left edge raises t0 to 0.5,
        // giving (0,5) to (5,5).
        double dx = x2 - x1, dy = y2 - y1, t0 = 0, t1 = 1;
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {x1 - r.x(), r.right() - x1, y1 - r.y(), r.bottom() - y1};
        for (int i = 0; i < 4; i++) {
            // A zero p means the segment runs parallel to that edge; it is then wholly outside if
            // q is negative, and that edge sets no limit otherwise.
            if (Math.abs(p[i]) < 1.0e-12) {
                if (q[i] < 0) return null;
                continue;
            }
            double t = q[i] / p[i];
            // Negative p marks an entering edge, which can only raise t0; positive p marks a
            // leaving edge, which can only lower t1.
            if (p[i] < 0) t0 = Math.max(t0, t); else t1 = Math.min(t1, t);
            if (t0 > t1) return null;
        }
        return new double[]{x1 + t0 * dx, y1 + t0 * dy, x1 + t1 * dx, y1 + t1 * dy};
    }
}
