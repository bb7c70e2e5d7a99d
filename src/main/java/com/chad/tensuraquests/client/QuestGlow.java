/*
 * Collects colored triangles in one shared static buffer between a begin or beginPaint call and
 * end, then draws them all in one batch with the position-color shader. Each shape (straight
 * bands, polylines, dots, halos, arcs, polygons and gradient rectangles) is built from triangles
 * whose outer vertices have zero alpha, so the GPU's interpolation fades the edges. Every shape
 * method returns without drawing while no batch is open, so calls belong between a start and end.
 * The pose matrix, blend mode and pixel fringe width are captured once per batch and shared by
 * every vertex until end.
 */
package com.chad.tensuraquests.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Vector glow painter.
 *
 * Glow is represented by alpha-fading edge bands built from colored triangles.
 */
public final class QuestGlow {
    /**
     * Non-null only between start and end; shape methods test it to decide whether to draw at all.
     */
    private static BufferBuilder buffer;
    /**
     * Copy of the GuiGraphics pose taken at start and applied to every vertex, so later pose
     * pushes or pops do not move this batch.
     */
    private static Matrix4f matrix;
    /**
     * Set true by begin and false by beginPaint; end reads it to choose additive or ordinary alpha
     * blending.
     */
    private static boolean additive;
    /**
     * Width of the anti-aliasing fringe, refreshed from QuestStroke.pixel at each start and used
     * by the line, polyline and arc width math.
     */
    private static float pixel = 1.0f;

    private QuestGlow() {}

    /**
     * Opens a batch drawn with SRC_ALPHA, ONE blending, so overlapping triangles brighten what
     * lies beneath instead of covering it.
     */
    public static void begin(GuiGraphics graphics) {
        start(graphics, true);
    }

    /**
     * Opens a batch drawn with the default alpha blending, so triangles paint over what lies
     * beneath.
     */
    public static void beginPaint(GuiGraphics graphics) {
        start(graphics, false);
    }

    private static void start(GuiGraphics graphics, boolean colorAdd) {
        // Ensure all preceding GUI vertices are already submitted, then inherit
        // the current pose from GuiGraphics.
        graphics.flush();
        // The JOML copy constructor takes a snapshot rather than sharing the live pose.
        matrix = new Matrix4f(graphics.pose().last().pose());
        additive = colorAdd;
        pixel = QuestStroke.pixel(graphics);
        buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
    }

    /**
     * The buffer is cleared before drawing, so even a failing draw leaves no batch open; a null
     * mesh (nothing was added) draws nothing.
     */
    public static void end() {
        if (buffer == null) {
            return;
        }
        MeshData data = buffer.build();
        buffer = null;
        if (data == null) {
            return;
        }

        // Depth test is read from GL so it is turned back on afterwards only if it was on before;
        // cull and the blend function are always reset to enabled and default.
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableBlend();
        if (additive) {
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        // Depth test off so these flat triangles are not rejected by earlier GUI depth values;
        // culling off so each triangle shows whatever its winding.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        try {
            BufferUploader.drawWithShader(data);
        } finally {
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            if (depth) {
                RenderSystem.enableDepthTest();
            }
        }
    }

    /**
     * RGB comes from the low 24 bits of color and the top byte is ignored; alpha is passed
     * separately and clamped to 0..1, e.g. 0xFF8040 gives red 1.0, green about 0.50, blue about
     * 0.25.
     */
    private static void v(float x, float y, int color, float alpha) {
        buffer.addVertex(matrix, x, y, 0).setColor((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, Math.max(0f, Math.min(1f, alpha)));
    }

    /**
     * One triangle in TRIANGLES mode; each vertex carries its own alpha so the GPU interpolates a
     * fade across it.
     */
    private static void tri(float ax, float ay, float aa, float bx, float by, float ba, float cx, float cy, float ca, int color) {
        v(ax, ay, color, aa);
        v(bx, by, color, ba);
        v(cx, cy, color, ca);
    }

    /**
     * @param inner half-width of the fully opaque core around the centerline
     * @param outer half-width where the fading edge becomes transparent
     */
    public static void band(float x1, float y1, float x2, float y2, float inner, float outer, int color, float alpha) {
        // Draws an opaque core quad of half-width inner about the segment, plus on each side a
        // fringe quad fading from alpha at inner to zero at outer. Alphas at or below 0.002 and
        // segments shorter than 0.0001 are skipped.
        if (buffer == null || alpha <= 0.002f) {
            return;
        }
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.0001f) {
            return;
        }
        // Unit normal is the direction rotated a quarter turn; for a segment from (0,0) to (10,0),
        // nx is 0 and ny is 1, so every offset is vertical.
        float nx = -dy / len;
        float ny = dx / len;
        float ix = nx * inner;
        float iy = ny * inner;
        float ox = nx * outer;
        float oy = ny * outer;
        // An inner of zero leaves only the fringes, which then fade outward from the centreline.
        if (inner > 0f) {
            tri(x1 - ix, y1 - iy, alpha, x1 + ix, y1 + iy, alpha, x2 + ix, y2 + iy, alpha, color);
            tri(x1 - ix, y1 - iy, alpha, x2 + ix, y2 + iy, alpha, x2 - ix, y2 - iy, alpha, color);
        }
        if (outer > inner) {
            // Fringe on the positive-normal side; the next pair mirrors it on the negative side.
            tri(x1 + ix, y1 + iy, alpha, x1 + ox, y1 + oy, 0f, x2 + ox, y2 + oy, 0f, color);
            tri(x1 + ix, y1 + iy, alpha, x2 + ox, y2 + oy, 0f, x2 + ix, y2 + iy, alpha, color);
            tri(x1 - ix, y1 - iy, alpha, x1 - ox, y1 - oy, 0f, x2 - ox, y2 - oy, 0f, color);
            tri(x1 - ix, y1 - iy, alpha, x2 - ox, y2 - oy, 0f, x2 - ix, y2 - iy, alpha, color);
        }
    }

    /** Anti-aliased straight line with an optional outer glow. */
    public static void line(float x1, float y1, float x2, float y2, float width, int color, float alpha, float glow) {
        // half is used only by the glow bands below.
        float half = width * 0.5f;
        // For width 3 and pixel 1, inner is 1 and outer is 2, so the one-pixel fade straddles the
        // nominal edge at 1.5. Widths below one pixel get inner 0 and outer pixel with alpha
        // scaled down, e.g. width 0.5 halves the alpha.
        band(x1, y1, x2, y2, Math.max(0f, (width - pixel) * 0.5f), Math.max(pixel, (width + pixel) * 0.5f), color, alpha * Math.min(1f, width / pixel));
        // The glow adds two fading bands from the centreline: a narrow one reaching 35% of glow at
        // 0.32 alpha, and a wide one reaching the full glow at 0.12 alpha.
        if (glow > 0f) {
            band(x1, y1, x2, y2, 0f, half + glow * 0.35f, color, alpha * 0.32f);
            band(x1, y1, x2, y2, 0f, half + glow, color, alpha * 0.12f);
        }
    }

    /** Anti-aliased joined polyline with an optional outer glow. */
    public static void polyline(float[] points, float width, int color, float alpha, float glow) {
        // Same core and fringe width math as line, applied to a joined strip instead of one
        // segment.
        strip(points, Math.max(0f, (width - pixel) * 0.5f), Math.max(pixel, (width + pixel) * 0.5f), color, alpha * Math.min(1f, width / pixel));
        if (glow > 0f) {
            strip(points, 0f, width * 0.5f + glow * 0.35f, color, alpha * 0.32f);
            strip(points, 0f, width * 0.5f + glow, color, alpha * 0.12f);
        }
    }

	/**
	 * points holds x0,y0,x1,y1,...; fewer than two points draws nothing, and an odd trailing value
	 * is ignored because count rounds down.
	 */
	private static void strip(float[] points, float inner, float outer, int color, float alpha) {
        if (buffer == null || alpha <= 0.002f || points.length < 4) {
            return;
        }
        int count = points.length / 2;
        float[] normalX = new float[count];
        float[] normalY = new float[count];
        // Each point's normal is the sum of the unit normals of its neighbouring segments,
        // renormalized; endpoints have only one segment. For (0,0),(10,0),(10,10), the middle
        // point sums (0,1) and (-1,0), giving about (-0.707,0.707).
        for (int i = 0; i < count; i++) {
            float tx = 0f;
            float ty = 0f;
            // Zero-length segments (repeated points) add nothing to the normal here.
            if (i > 0) {
                float dx = points[i * 2] - points[i * 2 - 2];
                float dy = points[i * 2 + 1] - points[i * 2 - 1];
                float l = (float) Math.sqrt(dx * dx + dy * dy);
                if (l > 0.0001f) {
                    tx -= dy / l;
                    ty += dx / l;
                }
            }
            if (i < count - 1) {
                float dx = points[i * 2 + 2] - points[i * 2];
                float dy = points[i * 2 + 3] - points[i * 2 + 1];
                float l = (float) Math.sqrt(dx * dx + dy * dy);
                if (l > 0.0001f) {
                    tx -= dy / l;
                    ty += dx / l;
                }
            }
            float l = (float) Math.sqrt(tx * tx + ty * ty);
            // The sum is zero when the path doubles back on itself or all neighbours coincide; a
            // fixed (0,1) normal is used then instead of dividing by zero.
            if (l < 0.0001f) {
                tx = 0f;
                ty = 1f;
                l = 1f;
            }
            normalX[i] = tx / l;
            normalY[i] = ty / l;
        }
        // Each segment emits the same six triangles as band but offsets each end by its own
        // point's normal, so adjacent segments share edge vertices and meet without gaps.
        for (int i = 0; i < count - 1; i++) {
            float ax = points[i * 2];
            float ay = points[i * 2 + 1];
            float bx = points[i * 2 + 2];
            float by = points[i * 2 + 3];
            // ix0/iy0 and ix1/iy1 are the inner x/y offsets at the start and end points. The
            // ox0/oy0 and ox1/oy1 values are the outer offsets.
            float ix0 = normalX[i] * inner;
            float iy0 = normalY[i] * inner;
            float ix1 = normalX[i + 1] * inner;
            float iy1 = normalY[i + 1] * inner;
            float ox0 = normalX[i] * outer;
            float oy0 = normalY[i] * outer;
            float ox1 = normalX[i + 1] * outer;
            float oy1 = normalY[i + 1] * outer;
            if (inner > 0f) {
                tri(ax - ix0, ay - iy0, alpha, ax + ix0, ay + iy0, alpha, bx + ix1, by + iy1, alpha, color);
                tri(ax - ix0, ay - iy0, alpha, bx + ix1, by + iy1, alpha, bx - ix1, by - iy1, alpha, color);
            }
            if (outer > inner) {
                tri(ax + ix0, ay + iy0, alpha, ax + ox0, ay + oy0, 0f, bx + ox1, by + oy1, 0f, color);
                tri(ax + ix0, ay + iy0, alpha, bx + ox1, by + oy1, 0f, bx + ix1, by + iy1, alpha, color);
                tri(ax - ix0, ay - iy0, alpha, ax - ox0, ay - oy0, 0f, bx - ox1, by - oy1, 0f, color);
                tri(ax - ix0, ay - iy0, alpha, bx - ox1, by - oy1, 0f, bx - ix1, by - iy1, alpha, color);
            }
        }
    }

    /**
     * Draws a filled fan of the given radius and, with glow, a ring fading from 0.45 alpha at
     * radius to zero at radius plus glow. Segment count is 2.5 per unit of radius plus glow,
     * clamped to 12..40, e.g. radius 4 and glow 6 give 25.
     */
    public static void dot(float x, float y, float radius, int color, float alpha, float glow) {
        if (buffer == null || alpha <= 0.002f) {
            return;
        }
        int segments = Math.max(12, Math.min(40, (int) ((radius + glow) * 2.5f)));
        double step = Math.PI * 2.0 / segments;
        for (int i = 0; i < segments; i++) {
            float ax = (float) Math.cos(i * step);
            float ay = (float) Math.sin(i * step);
            float bx = (float) Math.cos((i + 1) * step);
            float by = (float) Math.sin((i + 1) * step);
            if (radius > 0f) {
                tri(x, y, alpha, x + ax * radius, y + ay * radius, alpha, x + bx * radius, y + by * radius, alpha, color);
            }
            if (glow > 0f) {
                float edge = alpha * 0.45f;
                tri(x + ax * radius, y + ay * radius, edge, x + ax * (radius + glow), y + ay * (radius + glow), 0f, x + bx * (radius + glow), y + by * (radius + glow), 0f, color);
                tri(x + ax * radius, y + ay * radius, edge, x + bx * (radius + glow), y + by * (radius + glow), 0f, x + bx * radius, y + by * radius, edge, color);
                if (radius <= 0f) {
                    tri(x, y, edge, x + ax * 0.001f, y, edge, x, y + 0.001f, edge, color);
                }
            }
        }
    }

    /** Soft radial light pool. */
    public static void halo(float cx, float cy, float radius, int color, float alpha) {
        // A fan whose centre vertex has full alpha and rim vertices zero, so brightness falls
        // linearly to the rim; radius times 1.5 segments, clamped to 16..48.
        if (buffer == null || alpha <= 0.002f) {
            return;
        }
        int segments = Math.max(16, Math.min(48, (int) (radius * 1.5f)));
        double step = Math.PI * 2.0 / segments;
        for (int i = 0; i < segments; i++) {
            tri(cx, cy, alpha,
                    cx + (float) Math.cos(i * step) * radius, cy + (float) Math.sin(i * step) * radius, 0f,
                    cx + (float) Math.cos((i + 1) * step) * radius, cy + (float) Math.sin((i + 1) * step) * radius, 0f,
                    color);
        }
    }

    /** Anti-aliased circular or arc route with optional soft outer light. */
    public static void arc(float cx, float cy, float radius, double start, double end, float width, int color, float alpha, float glow) {
        // Angles are in radians and the sweep runs from start toward end, in either direction.
        // Zero radius, alphas at or below 0.002 and sweeps under 0.0001 are skipped.
        if (buffer == null || radius <= 0f || alpha <= 0.002f || Math.abs(end - start) < 0.0001) {
            return;
        }
        // The wide, faint glow is drawn before the narrower glow and the core goes last, so with
        // paint blending the brighter layers end on top.
        if (glow > 0f) {
            arcBand(cx, cy, radius, start, end, 0f, width * 0.5f + glow, color, alpha * 0.12f);
            arcBand(cx, cy, radius, start, end, 0f, width * 0.5f + glow * 0.35f, color, alpha * 0.32f);
        }
		arcBand(cx, cy, radius, start, end, Math.max(0f, (width - pixel) * 0.5f), Math.max(pixel, (width + pixel) * 0.5f), color, alpha * Math.min(1f, width / pixel));
	}

	/**
	 * The four radii bound three concentric rings: an inner fringe fading in, the opaque core, and
	 * an outer fringe fading out. Inner radii clamp at zero, so a band wider than the radius fades
	 * toward the centre; with inner 0 the core ring has zero area.
	 */
	private static void arcBand(float cx, float cy, float radius, double start, double end, float inner, float outer, int color, float alpha) {
        // Segment count grows with sweep times the square root of 1.5 times radius in pixels, at
        // least 3; a full circle of radius 24 at pixel 1 gives 2π times 6, rounded up to 38.
        int segments = Math.max(3, (int) Math.ceil(Math.abs(end - start) * Math.sqrt((radius / pixel) * 1.5f)));
        float[] radii = {Math.max(0f, radius - outer), Math.max(0f, radius - inner), radius + inner, radius + outer};
        float[] alphas = {0f, alpha, alpha, 0f};
        for (int i = 0; i < segments; i++) {
            double a0 = start + (end - start) * i / segments;
            double a1 = start + (end - start) * (i + 1) / segments;
            float c0 = (float) Math.cos(a0);
            float s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);
            for (int band = 0; band < 3; band++) {
                float ra = radii[band];
                float rb = radii[band + 1];
                float aa = alphas[band];
                float ab = alphas[band + 1];
                tri(cx + c0 * ra, cy + s0 * ra, aa, cx + c0 * rb, cy + s0 * rb, ab, cx + c1 * rb, cy + s1 * rb, ab, color);
                tri(cx + c0 * ra, cy + s0 * ra, aa, cx + c1 * rb, cy + s1 * rb, ab, cx + c1 * ra, cy + s1 * ra, aa, color);
            }
        }
    }

    /**
     * A ring is an arc over one full turn, from 0 to 2π.
     */
    public static void ring(float cx, float cy, float radius, float width, int color, float alpha, float glow) {
        arc(cx, cy, radius, 0, Math.PI * 2.0, width, color, alpha, glow);
    }

    /** Filled convex polygon drawn as a triangle fan from the first point. */
    public static void poly(int color, float alpha, float... points) {
        // Each fan triangle joins the first point to one consecutive pair, so four points give two
        // triangles. Alpha comes from the parameter, not from color's top byte.
        if (buffer == null || alpha <= 0.002f || points.length < 6) {
            return;
        }
        for (int i = 2; i + 3 < points.length; i += 2) {
            tri(points[0], points[1], alpha, points[i], points[i + 1], alpha, points[i + 2], points[i + 3], alpha, color);
        }
    }

    /** Convex polygon interpolated between two colors by the Y coordinate of each point within the polygon's height. */
    public static void gradientPoly(int colorA, int colorB, float... points) {
        // Unlike poly, alpha comes from each color's top byte and is interpolated with RGB. t is 0
        // at the smallest Y (colorA) and 1 at the largest (colorB); the 0.001 floor keeps a flat
        // polygon from dividing by zero and leaves it all colorA.
        if (buffer == null || points.length < 6) {
            return;
        }
        float minY = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (int i = 1; i < points.length; i += 2) {
            minY = Math.min(minY, points[i]);
            maxY = Math.max(maxY, points[i]);
        }
        for (int i = 2; i + 3 < points.length; i += 2) {
            for (int vertex : new int[]{0, i, i + 2}) {
                float t = Math.max(0f, Math.min(1f, (points[vertex + 1] - minY) / Math.max(0.001f, maxY - minY)));
                // >>> keeps the alpha byte positive. For colorA 0xFF000000, colorB 0x00FFFFFF and
                // t 0.5, a rounds 127.5 to 128 and r rounds 127.5 to 128.
                int a = Math.round((colorA >>> 24) + ((colorB >>> 24) - (colorA >>> 24)) * t);
                int r = Math.round(((colorA >> 16) & 255) + (((colorB >> 16) & 255) - ((colorA >> 16) & 255)) * t);
                int g = Math.round(((colorA >> 8) & 255) + (((colorB >> 8) & 255) - ((colorA >> 8) & 255)) * t);
                int b = Math.round((colorA & 255) + ((colorB & 255) - (colorA & 255)) * t);
                v(points[vertex], points[vertex + 1], r << 16 | g << 8 | b, a / 255f);
            }
        }
    }

    /** Fills a rectangle with a vertical color gradient. */
    public static void gradient(float x, float y, float width, float height, int top, int bottom) {
        // Two triangles; the top color sits at y and the bottom color at y plus height, each with
        // alpha from its own top byte.
        if (buffer == null) {
            return;
        }
        float ta = (top >>> 24) / 255f;
        float ba = (bottom >>> 24) / 255f;
        v(x, y, top, ta);
        v(x, y + height, bottom, ba);
        v(x + width, y + height, bottom, ba);
        v(x, y, top, ta);
        v(x + width, y + height, bottom, ba);
        v(x + width, y, top, ta);
    }

    /** Fills a rectangle with a horizontal color gradient. */
    public static void sideways(float x, float y, float width, float height, int left, int right) {
        // Same two triangles as gradient, with the left color at x and the right color at x plus
        // width.
        if (buffer == null) {
            return;
        }
        float la = (left >>> 24) / 255f;
        float ra = (right >>> 24) / 255f;
        v(x, y, left, la);
        v(x, y + height, left, la);
        v(x + width, y + height, right, ra);
        v(x, y, left, la);
        v(x + width, y + height, right, ra);
        v(x + width, y, right, ra);
    }
}
