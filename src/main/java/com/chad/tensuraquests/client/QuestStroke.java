/*
 * Draws anti-aliased lines, arcs and filled discs into the GUI vertex buffer. The edges are sized
 * from the real device-pixel size that pixel computes from the pose matrix and the window's GUI
 * scale. Each shape is built from quads whose vertex alpha fades to zero across one device pixel
 * at every outer edge. For a stroke narrower than a pixel, the core is drawn fainter instead of
 * thinner.
 */
package com.chad.tensuraquests.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/** Device-pixel painter with analytic edge falloff. */
public final class QuestStroke {
    private QuestStroke() {}

    /**
     * Returns the size of one device pixel in GUI units: the inverse of the smaller axis scale of
     * the current pose times the window GUI scale. For example, an identity pose at GUI scale 2
     * gives 0.5. The clamp at .05 caps the result at 20.
     */
    public static float pixel(GuiGraphics graphics) {
        Matrix4f pose = graphics.pose().last().pose();
        float editorScale = Math.min(
                (float) Math.hypot(pose.m00(), pose.m01()),
                (float) Math.hypot(pose.m10(), pose.m11()));
        return 1f / Math.max(.05f, editorScale * (float) Minecraft.getInstance().getWindow().getGuiScale());
    }

    private static void vertex(VertexConsumer c, Matrix4f pose, float x, float y, int color, float fade) {
        // Scales only the alpha byte by the fade factor and keeps the RGB bits unchanged.
        int alpha = Math.round((color >>> 24) * fade);
        c.addVertex(pose, x, y, 0f).setColor(alpha << 24 | (color & 0x00ffffff));
    }

    private static void quad(VertexConsumer c, Matrix4f pose, int color,
                             float ax, float ay, float af, float bx, float by, float bf,
                             float cx, float cy, float cf, float dx, float dy, float df) {
        vertex(c, pose, ax, ay, color, af);
        vertex(c, pose, bx, by, color, bf);
        vertex(c, pose, cx, cy, color, cf);
        vertex(c, pose, dx, dy, color, df);
    }

    public static void line(GuiGraphics g, float x0, float y0, float x1, float y1, float width, int color) {
        // Colours with alpha below 2 and zero-length lines are skipped, because they would draw
        // nothing visible.
        if (width <= 0 || (color >>> 24) < 2) return;
        float dx = x1 - x0, dy = y1 - y0, length = (float) Math.hypot(dx, dy);
        if (length < .0001f) return;
        // The solid core spans ±inner across the line and fades to zero at ±outer, a band one
        // pixel wide. For example, with step 1 and width 0.5, inner is 0, outer is 1 and core is
        // 0.5, so the line is drawn as one faint pixel on each side.
        float step = pixel(g), half = width / 2f, inner = Math.max(0f, half - step / 2f);
        float outer = Math.max(step, half + step / 2f), core = Math.min(1f, width / step);
        float ux = dx / length, uy = dy / length, nx = -uy, ny = ux;
        // Half-pixel caps extend past both ends so the line's ends are anti-aliased too.
        float[] along = {-step / 2f, 0f, length, length + step / 2f};
        float[] side = {-outer, -inner, inner, outer}, fade = {0f, core, core, 0f};
        VertexConsumer c = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f pose = g.pose().last().pose();
        // Builds a 3×3 grid of quads: start cap, body and end cap, crossed with the two fading
        // edges and the core.
        for (int a = 0; a < 3; a++) for (int s = 0; s < 3; s++) {
            float a0 = along[a], a1 = along[a + 1], s0 = side[s], s1 = side[s + 1];
            // The far edge of each cap gets fade 0, so the caps ramp to transparent.
            float e0 = a == 0 ? 0f : 1f, e1 = a == 2 ? 0f : 1f;
            quad(c, pose, color,
                    x0 + ux * a0 + nx * s0, y0 + uy * a0 + ny * s0, e0 * fade[s],
                    x0 + ux * a0 + nx * s1, y0 + uy * a0 + ny * s1, e0 * fade[s + 1],
                    x0 + ux * a1 + nx * s1, y0 + uy * a1 + ny * s1, e1 * fade[s + 1],
                    x0 + ux * a1 + nx * s0, y0 + uy * a1 + ny * s0, e1 * fade[s]);
        }
    }

    public static void arc(GuiGraphics g, float cx, float cy, float radius,
                           double start, double end, float width, int color) {
        if (radius <= 0 || width <= 0 || Math.abs(end - start) < .0001 || (color >>> 24) < 2) return;
        float step = pixel(g), half = width / 2f, inner = Math.max(0f, half - step / 2f);
        float outer = Math.max(step, half + step / 2f), core = Math.min(1f, width / step);
        // Radii are clamped at 0 so that a thick arc near its centre does not turn inside out.
        float[] r = {Math.max(0f, radius - outer), Math.max(0f, radius - inner),
                radius + inner, radius + outer}, fade = {0f, core, core, 0f};
        // The segment count grows with the swept angle in radians and the square root of the
        // radius in pixels, with a minimum of 3. For example, radius 10 at step 1 over 2π gives
        // ceil(2π·√15) = 25.
        int segments = Math.max(3, (int) Math.ceil(Math.abs(end - start)
                * Math.sqrt(radius / step * 1.5f)));
        VertexConsumer c = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f pose = g.pose().last().pose();
        for (int i = 0; i < segments; i++) {
            double a = start + (end - start) * i / segments;
            double b = start + (end - start) * (i + 1) / segments;
            float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
            float cb = (float) Math.cos(b), sb = (float) Math.sin(b);
            // The three bands are the inner fade, the solid core and the outer fade.
            for (int band = 0; band < 3; band++) {
                quad(c, pose, color,
                        cx + ca * r[band], cy + sa * r[band], fade[band],
                        cx + ca * r[band + 1], cy + sa * r[band + 1], fade[band + 1],
                        cx + cb * r[band + 1], cy + sb * r[band + 1], fade[band + 1],
                        cx + cb * r[band], cy + sb * r[band], fade[band]);
            }
        }
    }

    public static void disc(GuiGraphics g, float cx, float cy, float radius, int color) {
        if (radius <= 0 || (color >>> 24) < 2) return;
        float step = pixel(g);
        float inner = Math.max(0f, radius - step / 2f), outer = radius + step / 2f;
        // Uses the same formula as arc over a full turn but with at least 16 segments. Radius 10
        // at step 1 gives 25.
        int segments = Math.max(16, (int) Math.ceil(Math.PI * 2 * Math.sqrt(radius / step * 1.5f)));
        VertexConsumer c = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f pose = g.pose().last().pose();
        for (int i = 0; i < segments; i++) {
            double a = i * Math.PI * 2 / segments, b = (i + 1) * Math.PI * 2 / segments;
            float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
            float cb = (float) Math.cos(b), sb = (float) Math.sin(b);
            // The fourth vertex repeats the centre, so this quad is a solid wedge triangle from
            // the centre out to the inner radius.
            quad(c, pose, color,
                    cx, cy, 1f,
                    cx + ca * inner, cy + sa * inner, 1f,
                    cx + cb * inner, cy + sb * inner, 1f,
                    cx, cy, 1f);
            // The rim ring fades from full alpha at radius − step/2 to zero at radius + step/2.
            quad(c, pose, color,
                    cx + ca * inner, cy + sa * inner, 1f,
                    cx + ca * outer, cy + sa * outer, 0f,
                    cx + cb * outer, cy + sb * outer, 0f,
                    cx + cb * inner, cy + sb * inner, 1f);
        }
    }
}
