/*
 * Builds and queries the connector curves drawn between two points. curve samples a horizontally
 * S-shaped cubic Bezier into a flat array of interleaved x,y pairs, and every other method reads
 * that layout. length and at measure along the sampled polyline, part cuts off a leading piece of
 * it, and near tests its bounding box against a rectangle.
 */
package com.chad.tensuraquests.client;

public final class QuestCurrents {
    public static final int SAMPLES = 24;

    private QuestCurrents() {
    }

    private static float clamp01(float amount) {
        return Math.max(0f, Math.min(1f, amount));
    }

    private static float lerp(float from, float to, float amount) {
        return from + (to - from) * amount;
    }

    /**
     * The control points sit halfway across in x but keep the start and end heights, so the curve
     * leaves and arrives level. At t = 0.5 the weights are 0.125, 0.375, 0.375 and 0.125, which
     * puts that sample on the midpoint of the two ends.
     */
    public static float[] curve(float fromX, float fromY, float toX, float toY) {
        var pullX = (toX - fromX) * 0.5f;
        var firstX = fromX + pullX;
        var secondX = toX - pullX;
        var points = new float[(SAMPLES + 1) * 2];

        for (var i = 0; i <= SAMPLES; i++) {
            var t = i / (float) SAMPLES;
            var u = 1f - t;
            var a = u * u * u;
            var b = 3f * u * u * t;
            var c = 3f * u * t * t;
            var d = t * t * t;
            points[i * 2] = a * fromX + b * firstX + c * secondX + d * toX;
            points[i * 2 + 1] = a * fromY + b * fromY + c * toY + d * toY;
        }

        return points;
    }

    public static float length(float[] points) {
        var distance = 0f;
        for (var i = 2; i < points.length; i += 2) {
            distance += (float) Math.hypot(points[i] - points[i - 2], points[i + 1] - points[i - 1]);
        }
        return distance;
    }

    /**
     * Steps by measured distance, not by index, so fraction 0.5 means half the total length. The
     * final return covers rounding that leaves distance unspent.
     */
    public static float[] at(float[] points, float fraction) {
        var remaining = clamp01(fraction) * length(points);

        for (var i = 2; i < points.length; i += 2) {
            var distance = (float) Math.hypot(points[i] - points[i - 2], points[i + 1] - points[i - 1]);
            if (remaining <= distance) {
                // A zero-length segment between equal samples would divide by zero here, so it
                // yields its start point instead.
                var amount = distance <= 0f ? 0f : remaining / distance;
                return new float[] {
                        lerp(points[i - 2], points[i], amount),
                        lerp(points[i - 1], points[i + 1], amount)
                };
            }
            remaining -= distance;
        }

        return new float[] {points[points.length - 2], points[points.length - 1]};
    }

    /**
     * Splits by segment count, not by distance. With 24 segments, fraction 0.5 gives progress 12,
     * copies samples 0 to 12 and appends an end equal to sample 12. At 1 or above, the input array
     * itself is returned.
     */
    public static float[] part(float[] points, float fraction) {
        var amount = clamp01(fraction);
        if (amount >= 1f) return points;

        var segments = points.length / 2 - 1;
        var progress = amount * segments;
        var first = (int) progress;
        var blend = progress - first;
        var result = new float[(first + 2) * 2];
        System.arraycopy(points, 0, result, 0, (first + 1) * 2);
        var index = Math.min(first, segments - 1) * 2;
        result[result.length - 2] = lerp(points[index], points[index + 2], blend);
        result[result.length - 1] = lerp(points[index + 1], points[index + 3], blend);
        return result;
    }

    /**
     * Only the curve's bounding box is tested, against the rectangle grown by radius on every
     * side.
     */
    public static boolean near(float[] points, float x, float y, float width, float height, float radius) {
        var minX = Float.MAX_VALUE;
        var minY = Float.MAX_VALUE;
        var maxX = -Float.MAX_VALUE;
        var maxY = -Float.MAX_VALUE;

        for (var i = 0; i < points.length; i += 2) {
            minX = Math.min(minX, points[i]);
            maxX = Math.max(maxX, points[i]);
            minY = Math.min(minY, points[i + 1]);
            maxY = Math.max(maxY, points[i + 1]);
        }

        return maxX >= x - radius
                && minX <= x + width + radius
                && maxY >= y - radius
                && minY <= y + height + radius;
    }
}
