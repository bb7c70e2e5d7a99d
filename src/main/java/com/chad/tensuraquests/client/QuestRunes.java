/*
 * Draws the quest screen's vector ornaments (search box, tooltip, buttons, pills, seals, sigils,
 * map nodes, legend and dashed paths) as static calls on a GuiGraphics, keeping no state of its
 * own beyond colour and size constants. Filled shapes are painted through QuestGlow between
 * beginPaint and end, soft glows between begin and end, and most hard straight strokes go through
 * line, which skips nearly transparent colours. Larger pieces are built from a few primitives
 * (diamond, ring, arc, ticks, dashed), so changing a primitive changes every frame, seal and node
 * that uses it. Colours are ARGB ints whose top byte is read as alpha, each fade goes through a,
 * and the moving parts read QuestMotion.clock.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Line-work drawing kit for the quest UI: frames, seals, sigils, nodes and dividers.
 */
public final class QuestRunes {
    /**
     * Palette as ARGB ints with an opaque top byte; callers fade them through a rather than
     * editing the alpha byte by hand.
     */
    public static final int COMPLETE = 0xFF91E3A5, ARCANE = 0xFFD1AEF5, ARCANE_EDGE = 0xFF8A779D, ARCANE_GLOW = 0xFF9D7BE0;
    public static final int IVORY = 0xFFF4F1E8, GLOW = 0xFFD8F6FF, ICE = 0xFF63D8FF, SAGE = 0xFF8FF3FF;
    public static final int BLUE = 0xFF168BFF, MINT = 0xFF78E2D4, SILVER = 0xFFA9B7CC, SOFT = 0xFF788398, STEEL = 0xFF536579;
    public static final int GOLD = 0xFFCBA76D;
    public static final int NAVY = 0xFF020A18, DEEP = 0xFF102C48, TEXT = 0xFFD2DCE9;
    /** Chapter seal placement and scale. */
    public static final float CHAPTER_SEAL_Y = 88, CHAPTER_SEAL_RADIUS = 50, CHAPTER_NUMERAL_SIZE = 56;

    /**
     * Only static drawing helpers live here, so the class is never instantiated.
     */
    private QuestRunes() {
    }

    /**
     * Search field: an octagon with corners cut by 3px, filled top to bottom, then corner
     * brackets, an underline and a magnifier glyph 13px from the right edge. Focus switches the
     * brackets and underline to the brighter colour and raises their alpha.
     */
    public static void search(GuiGraphics g, float x, float y, float w, float h, boolean focused) {
        float cornerInset = 3;
        int blue = a(focused ? ICE : BLUE, focused ? 0.85F : 0.55F);
        QuestGlow.beginPaint(g);
        QuestGlow.gradientPoly(0xF00A1C32, 0xF005101F, x + cornerInset, y, x + w - cornerInset, y, x + w, y + cornerInset, x + w, y + h - cornerInset, x + w - cornerInset, y + h, x + cornerInset, y + h, x, y + h - cornerInset, x, y + cornerInset);
        QuestGlow.end();
        corners(g, x, y, w, h, 7, blue);
        line(g, x + 8, y + h, x + w - 8, y + h, .6F, a(ICE, focused ? .55F : .18F));
        // The magnifier sits on the vertical centre; the ring is lifted by 1px and the handle runs
        // down-right from its edge.
        float sigilCx = x + w - 13, sigilCy = y + h / 2F;
        ring(g, sigilCx, sigilCy - 1, 3.2F, .8F, SILVER);
        line(g, sigilCx + 2.3F, sigilCy + 1.3F, sigilCx + 5, sigilCy + 4, .8F, SILVER);
    }

    /**
     * Tooltip box whose height is measured before painting, so the background, corner brackets and
     * text all share one rectangle that is 236 wide with 12px padding.
     */
    public static void tooltip(GuiGraphics g, String title, String body, String hint, float mouseX, float mouseY, float width, float height) {
        float contentWidth = 236, pad = 12, innerWidth = contentWidth - pad * 2;
        float titleHeight = QuestType.paragraphHeight(QuestType.Face.TITLE, title, 17, innerWidth, 21, 2);
        // A blank body adds no height at all, not even the 8px gap that follows a non-blank body.
        float bodyHeight = body.isBlank() ? 0 : QuestType.paragraphHeight(QuestType.Face.BODY, body, 8.5F, innerWidth, 13, 3) + 8;
        float contentHeight = pad * 2 + titleHeight + 8 + bodyHeight + 12;
        // The box starts 12px right of and below the cursor, then is clamped to stay 6px inside
        // the screen. With width 400 and mouseX 300: min(400 - 236 - 6, 312) = 158, so x = 158. If
        // the screen is narrower than 248, the min goes below 6 and the max pins the box at 6.
        float x = Math.max(6, Math.min(width - contentWidth - 6, mouseX + 12));
        float y = Math.max(6, Math.min(height - contentHeight - 6, mouseY + 12));
        QuestGlow.beginPaint(g);
        QuestGlow.gradient(x, y, contentWidth, contentHeight, 0xFC09172A, 0xFC030C19);
        QuestGlow.end();
        corners(g, x, y, contentWidth, contentHeight, 8, 0xB063D8FF);
        QuestType.paragraph(g, QuestType.Face.TITLE, title, x + pad, y + pad, innerWidth, 17, 21, IVORY, 2);
        float textY = y + pad + titleHeight + 8;
        if (!body.isBlank()) {
            QuestType.paragraph(g, QuestType.Face.BODY, body, x + pad, textY, innerWidth, 8.5F, 13, SILVER, 3);
            textY += bodyHeight;
        }
        // The hint always goes on the last line, below the body when there is one, and is cut to
        // fit the inner width.
        QuestType.fitted(g, QuestType.Face.BODY, hint, x + pad, textY, innerWidth, 8.5F, 0, ICE, 0xffffffff);
    }

    /**
     * Hexagonal action button: a glow line under the bottom edge, the frame, then an optional icon
     * and an upper-case label centred together. The glow uses the completion colour when complete,
     * and it brightens with focus only while active; otherwise it stays at 0.08.
     */
    public static void action(GuiGraphics g, float x, float y, float w, float h, String text, QuestBook.Icon icon, float focus, boolean active, boolean complete, float alphaMul) {
        int accent = complete ? COMPLETE : ICE;
        QuestGlow.begin(g);
        QuestGlow.line(x + h / 2F, y + h, x + w - h / 2F, y + h, .8F, accent, alphaMul * (active ? .24F + .20F * focus : .08F), 5);
        QuestGlow.end();
        frame(g, x, y, w, h, focus, active, alphaMul);
        float iconSize = icon == null ? 0 : 24;
        // The space left for the label is the width minus both hexagon points (h), 12px of margin
        // and 24px when there is an icon.
        String label = QuestType.fit(QuestType.Face.DISPLAY, text.toUpperCase(Locale.ROOT), 9.5F, .85F, w - h - 12 - iconSize);
        // labelX centres the pair of icon and label, so the icon is drawn at labelX + 8 and the
        // text starts at labelX + iconSize.
        float labelWidth = QuestType.width(QuestType.Face.DISPLAY, label, 9.5F, .85F), labelX = x + (w - labelWidth - iconSize) / 2;
        if (icon != null)
            QuestIcons.draw(g, icon, Math.round(labelX + 8), Math.round(y + h / 2F), 16, a(active ? GLOW : SOFT, alphaMul));
        QuestType.draw(g, QuestType.Face.DISPLAY, label, labelX + iconSize, y + (h - QuestType.height(QuestType.Face.DISPLAY, label, 9.5F)) / 2, 9.5F, .85F, a(active ? IVORY : SOFT, alphaMul), 0xffffffff);
    }

    /**
     * Passes a colour and a fade factor to QuestMotion.alpha; every faded colour in this class
     * goes through here.
     */
    public static int a(int color, float multiplier) {
        return QuestMotion.alpha(color, multiplier);
    }

    /**
     * Strokes whose alpha byte is 2 or less are skipped. This also lets callers pass 0 as a colour
     * to mean "no stroke".
     */
    public static void line(GuiGraphics g, float x1, float y1, float x2, float y2, float width, int color) {
        if (color >>> 24 > 2) QuestTheme.line(g, x1, y1, x2, y2, width, color);
    }

    /** Arc stroke from angle a0 to a1. */
    public static void arc(GuiGraphics g, float cx, float cy, float r, double a0, double a1, float width, int color) {
        // Angles are in radians; ring passes 0 to 2π.
        QuestStroke.arc(g, cx, cy, r, a0, a1, width, color);
    }

    public static void ring(GuiGraphics g, float cx, float cy, float r, float width, int color) {
        arc(g, cx, cy, r, 0, Math.PI * 2, width, color);
    }

    /** Dashed ring: short arcs separated by gaps, starting at the phase angle. */
    public static void dashed(GuiGraphics g, float cx, float cy, float r, float dash, float gap, double phase, float width, int color) {
        // Dash and gap are arc lengths in pixels, turned into radians by dividing by r. With r =
        // 35, dash 1 and gap 3, the period is 4/35 ≈ 0.114 rad. The loop stops half a period short
        // of a full turn so that the last dash does not overlap the first, which here gives 55
        // dashes.
        double period = (dash + gap) / r, sweep = dash / r;
        for (double start = phase; start < phase + Math.PI * 2 - period * 0.5; start += period)
            arc(g, cx, cy, r, start, start + sweep, width, color);
    }

    /** Tick marks radiating from inner radius to outer radius. */
    public static void ticks(GuiGraphics g, float cx, float cy, float r1, float r2, int count, int major, float majorInset, double phase, float width, int color) {
        for (int i = 0; i < count; i++) {
            // Starting at phase − π/2 puts tick 0 at the top of the screen, because screen y grows
            // downward. Ticks are evenly spaced around the circle.
            double a = phase - Math.PI / 2 + i * Math.PI * 2 / count;
            // Every major-th tick starts majorInset further in. With count 72 and major 6, that
            // gives 12 longer ticks, one every 30°.
            float outer = i % major == 0 ? r1 - majorInset : r1;
            line(g, cx + (float) Math.cos(a) * outer, cy + (float) Math.sin(a) * outer,
                    cx + (float) Math.cos(a) * r2, cy + (float) Math.sin(a) * r2, width, color);
        }
    }

    /** Diamond — the theme's hinge glyph. */
    public static void diamond(GuiGraphics g, float cx, float cy, float r, int outline, int fill) {
        // The fill is skipped when its alpha byte is 2 or less, so a fill of 0 gives an
        // outline-only diamond.
        if (fill >>> 24 > 2) {
            QuestGlow.beginPaint(g);
            QuestGlow.poly(fill, (fill >>> 24) / 255F, cx, cy - r, cx + r, cy, cx, cy + r, cx - r, cy);
            QuestGlow.end();
        }
        // The stroke scales with size but never drops below 0.45: r = 7.5 gives 1.2, and r = 1.6
        // gives 0.256, which is raised to 0.45.
        float width = Math.max(.45F, r * .16F);
        line(g, cx, cy - r, cx + r, cy, width, outline);
        line(g, cx + r, cy, cx, cy + r, width, outline);
        line(g, cx, cy + r, cx - r, cy, width, outline);
        line(g, cx - r, cy, cx, cy - r, width, outline);
    }

    /** Divider fading out from a small diamond at its start. */
    public static void rule(GuiGraphics g, float x, float y, float length, float alphaMul) {
        QuestGlow.beginPaint(g);
        // A half-pixel-high strip centred on y, going from the stronger alpha at the diamond to
        // the weaker at the far end.
        QuestGlow.sideways(x, y - .25F, length, .5F, a(0x8CA9B7CC, alphaMul), a(0x12A9B7CC, alphaMul));
        QuestGlow.end();
        diamond(g, x, y, 1.6F, a(0xB4A9B7CC, alphaMul), a(NAVY, alphaMul));
    }

    /** Centred divider: two faded rules meeting at a diamond. */
    public static void centreRule(GuiGraphics g, float centre, float y, float halfWidth, float alphaMul) {
        QuestGlow.beginPaint(g);
        // Each half stops 4px short of the centre to leave room for the diamond, and both halves
        // fade from transparent at the outside to their strongest next to the centre.
        QuestGlow.sideways(centre - halfWidth, y - .25F, halfWidth - 4, .5F, a(0x00A9B7CC, alphaMul), a(0x80A9B7CC, alphaMul));
        QuestGlow.sideways(centre + 4, y - .25F, halfWidth - 4, .5F, a(0x80A9B7CC, alphaMul), a(0x00A9B7CC, alphaMul));
        QuestGlow.end();
        diamond(g, centre, y, 1.6F, a(0xB4A9B7CC, alphaMul), a(NAVY, alphaMul));
    }

    /** Faded wing rules either side of a centre gap; no hard stroke endpoints. */
    public static void flanks(GuiGraphics g, float centre, float y, float gap, float width, float fade, float alphaMul) {
        // fade shortens the wings: width 80 with fade 0.5 gives 40px wings, each starting gap
        // pixels from the centre.
        float w = width * fade;
        QuestGlow.beginPaint(g);
        QuestGlow.sideways(centre - gap - w, y - .25F, w, .5F, a(0x00A9B7CC, alphaMul), a(0xB4A9B7CC, alphaMul));
        QuestGlow.sideways(centre + gap, y - .25F, w, .5F, a(0xB4A9B7CC, alphaMul), a(0x00A9B7CC, alphaMul));
        QuestGlow.end();
    }

    /**
     * One corner bracket: dx and dy (±1) point into the box. It is drawn as a leg of length span,
     * a 3px chamfer and a second leg, with a small diamond at the inner (3, 3) point that takes
     * its fade from the colour's own alpha byte.
     */
    public static void corner(GuiGraphics g, float x, float y, int dx, int dy, float span, int color) {
        line(g, x, y + dy * span, x, y + dy * 3, .6F, color);
        line(g, x, y + dy * 3, x + dx * 3, y, .6F, color);
        line(g, x + dx * 3, y, x + dx * span, y, .6F, color);
        diamond(g, x + dx * 3, y + dy * 3, 1.3F, a(GLOW, (color >>> 24) / 255F), a(NAVY, (color >>> 24) / 255F));
    }

    /**
     * The signs flip per corner so that all four brackets point into the rectangle x, y, w, h.
     */
    public static void corners(GuiGraphics g, float x, float y, float w, float h, float span, int color) {
        corner(g, x, y, 1, 1, span, color);
        corner(g, x + w, y, -1, 1, span, color);
        corner(g, x, y + h, 1, -1, span, color);
        corner(g, x + w, y + h, -1, -1, span, color);
    }

    /** Four-point star. */
    public static void star4(GuiGraphics g, float cx, float cy, float r, int color) {
        // The waist points sit at 0.18r on the diagonals, which makes the four arms thin.
        float waist = r * .18F;
        QuestGlow.beginPaint(g);
        // The eight vertices alternate between tip and waist, going clockwise from the top.
        QuestGlow.poly(color, (color >>> 24) / 255F, cx, cy - r, cx + waist, cy - waist, cx + r, cy, cx + waist, cy + waist,
                cx, cy + r, cx - waist, cy + waist, cx - r, cy, cx - waist, cy - waist);
        QuestGlow.end();
    }

    /**
     * Eight-point star made of thin triangles from the centre: even spokes reach r and odd spokes
     * reach r/2, starting at the top. A dark hub disc of 0.11r is drawn last to cover the point
     * where the spokes meet.
     */
    public static void star8(GuiGraphics g, float cx, float cy, float r, int color) {
        float alpha = (color >>> 24) / 255F;
        QuestGlow.beginPaint(g);
        for (int i = 0; i < 8; i++) {
            double a = -Math.PI / 2 + i * Math.PI / 4;
            float outer = i % 2 == 0 ? r : r * .5F;
            float width = r * .13F, tx = cx + (float) Math.cos(a) * outer, ty = cy + (float) Math.sin(a) * outer;
            // The triangle base is offset at right angles to the spoke by 0.13r on each side.
            float wx = (float) Math.cos(a + Math.PI / 2) * width, wy = (float) Math.sin(a + Math.PI / 2) * width;
            QuestGlow.poly(color, alpha, cx + wx, cy + wy, tx, ty, cx - wx, cy - wy);
        }
        QuestGlow.end();
        QuestTheme.disc(g, cx, cy, r * .11F, NAVY);
    }

    /** Hexagonal button frame with an inset outline and an edge glow while active. */
    public static void frame(GuiGraphics g, float x, float y, float w, float h, float focus, boolean active, float alphaMul) {
        // c = h/2 makes the left and right points of the hexagon sit at the vertical centre, so
        // the slanted edges rise at 45°.
        float c = h / 2, cy = y + h / 2;
        // Active edges get brighter with focus (0.75 to 1.0 times alphaMul). Inactive edges use
        // the steel colour at 0.70.
        int edge = active ? a(ICE, alphaMul * (.75F + .25F * focus)) : a(STEEL, alphaMul * .70F);
        QuestGlow.begin(g);
        if (active) {
            float glow = (.18F + .22F * focus) * alphaMul;
            // The glow lines on the top and bottom edges are drawn before the fill, so the fill
            // covers their inner half.
            QuestGlow.line(x + c, y, x + w - c, y, .6F, 0x00168BFF, glow, 4);
            QuestGlow.line(x + c, y + h, x + w - c, y + h, .6F, 0x00168BFF, glow, 4);
        }
        QuestGlow.end();
        QuestGlow.beginPaint(g);
        float fillAlpha = alphaMul * (.82F + .12F * focus);
        // The brightest fill needs both active and focus > 0.5.
        QuestGlow.gradientPoly(a(active ? focus > 0.5F ? 0xFF123E68 : 0xFF0D2C4B : 0xFF0A1828, fillAlpha), a(0xFF061326, fillAlpha), x, cy, x + c, y, x + w - c, y, x + w, cy, x + w - c, y + h, x + c, y + h);
        QuestGlow.end();
        line(g, x, cy, x + c, y, .7F, edge);
        line(g, x + c, y, x + w - c, y, .7F, edge);
        line(g, x + w - c, y, x + w, cy, .7F, edge);
        line(g, x + w, cy, x + w - c, y + h, .7F, edge);
        line(g, x + w - c, y + h, x + c, y + h, .7F, edge);
        line(g, x + c, y + h, x, cy, .7F, edge);
        // faded inset outline following the hexagon
        int inner = a(edge, .35F);
        // The inset hexagon is 2.6px in from the top and bottom. Its side points move in by 2.6 ×
        // 1.4 = 3.64px and its corners by 1.04px, which keeps it roughly parallel to the outer
        // edge.
        float inset = 2.6F, ix = inset * .4F;
        line(g, x + inset * 1.4F, cy, x + c + ix, y + inset, .4F, inner);
        line(g, x + c + ix, y + inset, x + w - c - ix, y + inset, .4F, inner);
        line(g, x + w - c - ix, y + inset, x + w - inset * 1.4F, cy, .4F, inner);
        line(g, x + w - inset * 1.4F, cy, x + w - c - ix, y + h - inset, .4F, inner);
        line(g, x + w - c - ix, y + h - inset, x + c + ix, y + h - inset, .4F, inner);
        line(g, x + c + ix, y + h - inset, x + inset * 1.4F, cy, .4F, inner);
        // small diamonds at the top and bottom centres
        diamond(g, x + w / 2, y, 2.2F, edge, a(NAVY, alphaMul));
        diamond(g, x + w / 2, y + h, 2.2F, edge, a(NAVY, alphaMul));
    }

    /** Pill frame: gradient body with rounded caps and outlined edges. */
    public static void pill(GuiGraphics g, float x, float y, float w, float h, float focus, boolean unlocked, boolean complete, float alphaMul) {
        // r = h/2 gives fully round ends, and the gradient covers only the straight middle (w − h
        // wide). This needs w ≥ h for the body to have a positive width.
        float r = h / 2, body = w - 2 * r;
        // The edge is chosen in this order: locked wins over complete, and complete wins over the
        // focus-driven active colour.
        int edge = !unlocked ? a(STEEL, alphaMul * .8F) : complete ? a(MINT, alphaMul * .75F) : a(ICE, alphaMul * (.7F + .3F * focus));
        QuestGlow.beginPaint(g);
        int leftFill = !unlocked ? 0x7A0A1626 : complete ? 0x3378E2D4 : focus > .5F ? 0x66168BFF : 0x52168BFF;
        int rightFill = !unlocked ? 0xC0060C18 : 0xC4102C48;
        QuestGlow.gradient(x + r, y, body, h, a(leftFill, alphaMul), a(rightFill, alphaMul));
        // rounded caps approximated by a half-disc triangle fan per side
        int segments = 14;
        // side −1 is the left cap and side 1 is the right cap; each cap is a fan of 14 triangles
        // covering π radians around its centre.
        for (int side = -1; side <= 1; side += 2) {
            float cx = side < 0 ? x + r : x + w - r;
            for (int i = 0; i < segments; i++) {
                // Left-cap angles run from π/2 to 3π/2, where the cosine is negative, so the fan
                // bulges left. Right-cap angles run from −π/2 to π/2, so it bulges right.
                double p0 = side < 0 ? Math.PI / 2 + Math.PI * i / segments : -Math.PI / 2 + Math.PI * i / segments;
                double p1 = side < 0 ? Math.PI / 2 + Math.PI * (i + 1) / segments : -Math.PI / 2 + Math.PI * (i + 1) / segments;
                float y0 = y + r + (float) Math.sin(p0) * r, y1 = y + r + (float) Math.sin(p1) * r;
                // Both caps take the midpoint blend of the two fills, so they do not follow the
                // body gradient. The RGB and the alpha are passed to poly separately.
                int mid = a(blend(leftFill, rightFill, .5F), alphaMul);
                QuestGlow.poly(mid & 0xffffff, (mid >>> 24) / 255F, cx, y + r, cx + (float) Math.cos(p0) * r, y0, cx + (float) Math.cos(p1) * r, y1);
            }
        }
        QuestGlow.end();
        // Only an unlocked, incomplete pill gets the underline glow.
        if (unlocked && !complete) {
            QuestGlow.begin(g);
            QuestGlow.line(x + r, y + h, x + w - r, y + h, .6F, 0x00168BFF, (.20F + .25F * focus) * alphaMul, 5);
            QuestGlow.end();
        }
        line(g, x + r, y, x + w - r, y, .75F, edge);
        line(g, x + r, y + h, x + w - r, y + h, .75F, edge);
        arc(g, x + r, y + r, r, Math.PI / 2, Math.PI * 3 / 2, .75F, edge);
        arc(g, x + w - r, y + r, r, -Math.PI / 2, Math.PI / 2, .75F, edge);
    }

    /**
     * Interpolates each ARGB channel separately and truncates the result. t is clamped to [0, 1].
     * For example, blending alpha 0x00 with 0xFF at t = 0.5 gives 127.
     */
    private static int blend(int a, int b, float t) {
        t = QuestMotion.clamp01(t);
        // Alpha is read with >>> so that bytes above 0x7F stay positive. The other channels are
        // masked with 255 after a signed shift.
        return (int) ((a >>> 24) + ((b >>> 24) - (a >>> 24)) * t) << 24
                | (int) ((a >> 16 & 255) + ((b >> 16 & 255) - (a >> 16 & 255)) * t) << 16
                | (int) ((a >> 8 & 255) + ((b >> 8 & 255) - (a >> 8 & 255)) * t) << 8
                | (int) ((a & 255) + ((b & 255) - (a & 255)) * t);
    }

    /**
     * Back button: a diamond of radius 7.5 at (x + 11, y + 11) with a left-pointing chevron, the
     * label 30px to the right and a 60px fading underline. Focus above 0.5 switches to the
     * brighter colour at full alpha.
     */
    public static void back(GuiGraphics g, float x, float y, String label, float focus, float alphaMul) {
        float cx = x + 11, cy = y + 11;
        int color = a(focus > .5F ? ICE : SILVER, alphaMul * (focus > .5F ? 1 : .75F));
        // The glow dot is skipped for nearly zero focus. Its radius argument is 0, and its spread
        // of 10 gives it its size.
        if (focus > .01F) { QuestGlow.begin(g); QuestGlow.dot(cx, cy, 0, 0x00168BFF, .50F * focus * alphaMul, 10); QuestGlow.end(); }
        // A fill of 0 has an alpha byte of 0, so diamond draws only the outline.
        diamond(g, cx, cy, 7.5F, color, 0);
        line(g, cx + 1.8F, cy - 3.5F, cx - 1.7F, cy, .85F, a(IVORY, alphaMul));
        line(g, cx - 1.7F, cy, cx + 1.8F, cy + 3.5F, .85F, a(IVORY, alphaMul));
        QuestType.draw(g, QuestType.Face.DISPLAY, label, x + 30, y + 6.5F, 9.5F, 1.3F, a(IVORY, alphaMul), 0xffffffff);
        QuestGlow.beginPaint(g);
        QuestGlow.sideways(x + 30, y + 19.5F, 60, .5F, a(0xB4A9B7CC, alphaMul), a(0x00A9B7CC, alphaMul));
        QuestGlow.end();
    }

    // ---- ritual geometry ----------------------------------------------------------

    /** Shared seal rim: outer ring, ticks, cardinal studs and optional dashed guide rings. */
    private static void sigilRim(GuiGraphics g, float cx, float cy, float r, double lit, boolean animate, boolean engrave, float alpha) {
        // The rotation phases below are worked out from this clock value on every call; no angle
        // is stored between frames.
        double now = QuestMotion.clock();
        ring(g, cx, cy, r, .5F, a(0x6BD8F6FF, alpha * (animate ? 1.25F : 1F)));
        // Ticks run from r − 8 out to r − 5.5: 72 of them with every 6th longer.
        ticks(g, cx, cy, r - 8, r - 5.5F, 72, 6, 1.5F, 0, .4F, a(0x528FF3FF, alpha));
        // The engraved guide ring turns once every 200 clock units.
        if (engrave) dashed(g, cx, cy, r - 15, 1, 3, now * Math.PI * 2 / 200, .4F, a(0x338FF3FF, alpha));
        // four cardinal studs: diamonds riding the rim
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2;
            diamond(g, cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, 3, a(0xD8D8F6FF, alpha), a(0xFF081A33, alpha));
        }
        // Only animated rims get the highlight arc of ±0.24 rad around lit and the outer dashed
        // ring at r + 6, which turns once every 26 clock units.
        if (animate) {
            QuestGlow.begin(g);
            QuestGlow.arc(cx, cy, r, lit - .24, lit + .24, .9F, 0x00F4FBFF, alpha, 3);
            QuestGlow.end();
            dashed(g, cx, cy, r + 6, 1, 3.5F, now * Math.PI * 2 / 26, .5F, a(0x998FF3FF, alpha));
        }
    }

    /** Chapter seal: rim with the chapter numeral in the centre. */
    public static void chapterSeal(GuiGraphics g, float cx, float cy, String numeral, boolean animate, boolean sealed, float progress, float alphaMul) {
        // A sealed chapter's seal is dimmed to 72% and never animates.
        float scale = sealed ? .72F : 1F;
        // The rim is always drawn without the engraved ring, and the lit highlight starts at the
        // top (−π/2).
        sigilRim(g, cx, cy, CHAPTER_SEAL_RADIUS, -Math.PI / 2, animate && !sealed, false, progress * scale);
        // numeral, shrunk to fit inside the rim
        float numeralSize = CHAPTER_NUMERAL_SIZE, tracking = 0, numeralWidth = QuestType.width(QuestType.Face.DISPLAY, numeral, numeralSize, tracking);
        // The numeral may be at most 1.4 × 50 = 70px wide. A width of 84 at size 56 shrinks the
        // size to 56 × 70 / 84 ≈ 46.7; narrower numerals keep size 56.
        if (numeralWidth > CHAPTER_SEAL_RADIUS * 1.4F) numeralSize *= CHAPTER_SEAL_RADIUS * 1.4F / numeralWidth;
        QuestType.centred(g, QuestType.Face.DISPLAY, numeral, cx, cy, numeralSize, tracking, a(IVORY, progress * scale * alphaMul));
    }

    /** Quest sigil: a seal rim around the quest's constellation, or a dotted mark with a lock once complete. */
    public static void sigil(GuiGraphics g, float cx, float cy, float r, List<QuestSummon.Star> stars, List<QuestSummon.Link> links, float worldWidth, float worldHeight, double lit, boolean animate, boolean complete, float progress, float alphaMul) {
        // The rim always has the engraved ring, and it stops animating once the quest is complete.
        sigilRim(g, cx, cy, r, lit, animate && !complete, true, progress);
        if (complete) {
            // The completed mark is four fixed points in units of 0.55r around the centre, joined
            // by dotted segments.
            float scale = r * .55F;
            QuestGlow.beginPaint(g);
            float[][] seal = {{-.90F, -.25F}, {-.15F, .40F}, {.50F, -.45F}, {.95F, .20F}};
            QuestGlow.end();
            for (int i = 1; i < seal.length; i++) {
                float x1 = cx + seal[i - 1][0] * scale, y1 = cy + seal[i - 1][1] * scale;
                float x2 = cx + seal[i][0] * scale, y2 = cy + seal[i][1] * scale;
                // Roughly one step per 4px of segment length, with at least 2 steps. A 20px
                // segment gives 5 steps, and dashes are drawn at steps 0, 2 and 4, each ending at
                // the next step.
                int steps = Math.max(2, (int) (Math.hypot(x2 - x1, y2 - y1) / 4));
                // every other step is drawn, giving a dotted segment
                for (int s = 0; s < steps; s += 2)
                    line(g, x1 + (x2 - x1) * s / steps, y1 + (y2 - y1) * s / steps, x1 + (x2 - x1) * (s + 1) / steps, y1 + (y2 - y1) * (s + 1) / steps, .4F, a(0xFF3A4C66, progress));
            }
            // Small discs mark each of the four points, and a lock is drawn just above the centre.
            for (float[] point : seal)
                QuestTheme.disc(g, cx + point[0] * scale, cy + point[1] * scale, 1.1F, a(0xFF6B7A90, progress * .8F));
            QuestTheme.lock(g, cx, cy - 1, 9, a(SILVER, progress));
            return;
        }
        // An incomplete sigil shows the constellation at full size, with no objective text.
        constellation(g, stars, links, cx, cy, worldWidth, worldHeight, null, progress * alphaMul, 1);
    }

    /** Stars and their links, coloured and sized by star state; ready and boss stars pulse. */
    public static void constellation(GuiGraphics g, List<QuestSummon.Star> stars, List<QuestSummon.Link> links, float cx, float cy, float worldWidth, float worldHeight, String objective, float alphaMul, float sizeMul) {
        // Returns early when the fade is about 1/255 or less, so an invisible constellation draws
        // nothing.
        if (alphaMul <= 0.004F) return;
        QuestGlow.begin(g);
        for (QuestSummon.Link link : links) {
            // Link endpoints are indexes into stars and must be valid for that list. Positions are
            // multiplied by worldWidth and worldHeight and then offset by the centre.
            QuestSummon.Star from = stars.get(link.from()), to = stars.get(link.to());
            // A link takes the completed colour when the star it points to has state 0, whatever
            // the state of the star it starts from.
            int lineColor = to.state() == 0 ? COMPLETE : BLUE;
            QuestGlow.line(cx + from.x() * worldWidth, cy + from.y() * worldHeight, cx + to.x() * worldWidth, cy + to.y() * worldHeight, .6F * sizeMul, lineColor, alphaMul * (link.lit() ? .85F : .30F), 1.7F * sizeMul);
        }
        for (QuestSummon.Star star : stars) {
            float px = cx + star.x() * worldWidth, py = cy + star.y() * worldHeight;
            // States 0 and 5 share the completed colour. States 3 and any other value get a colour
            // whose alpha byte is 0; the other states get opaque colours.
            int color = switch (star.state()) {
                case 0, 5 -> COMPLETE;
                case 1 -> ICE;
                case 2 -> BLUE;
                case 4 -> SAGE;
                default -> 0x006B7A90;
            };
            float size = switch (star.state()) {
                case 0, 5 -> 1.6F;
                case 1 -> 1.8F;
                case 4 -> 2.0F;
                default -> star.state() == 2 ? 1.3F : 1.1F;
            };
            // State 3 is dimmed to 60% and gets no glow spread; every other state gets a spread of
            // 3.5 × sizeMul.
            QuestGlow.dot(px, py, size * sizeMul, color, star.state() == 3 ? alphaMul * .60F : alphaMul, star.state() == 3 ? 0 : 3.5F * sizeMul);
        }
        QuestGlow.end();
        for (QuestSummon.Star star : stars) {
            // Only states 1 and 4 get the pulsing ring.
            if (star.state() != 1 && star.state() != 4) continue;
            // The wave runs between 0.1 and 1.0. When reduced motion is on, it holds at 1, so the
            // ring stays steady at full strength.
            float wave = QuestMotion.reduced() ? 1 : .55F + .45F * (float) Math.sin(QuestMotion.clock() * 1.9F);
            ring(g, cx + star.x() * worldWidth, cy + star.y() * worldHeight, 4.1F * sizeMul, .45F, a(0xB263D8FF, alphaMul * wave));
        }
    }

    /** Map node: glowing disc with progress rings and badges, or a plain diamond when small or not detailed. */
    public static void node(GuiGraphics g, float cx, float cy, float r, int kind, boolean optional, boolean selected, boolean hovered, QuestBook.Icon icon, boolean detailed, float energy) {
        // Shorthand that passes appearance 1, meaning fully drawn.
        node(g, cx, cy, r, kind, optional, selected, hovered, icon, detailed, energy, 1);
    }

    public static void node(GuiGraphics g, float cx, float cy, float r, int kind, boolean optional, boolean selected, boolean hovered, QuestBook.Icon icon, boolean detailed, float energy, float appearance) {
        // Shorthand that also draws the kind glyph.
        node(g, cx, cy, r, kind, optional, selected, hovered, icon, detailed, energy, appearance, true);
    }

    public static void node(GuiGraphics g, float cx, float cy, float r, int kind, boolean optional, boolean selected, boolean hovered, QuestBook.Icon icon, boolean detailed, float energy, float appearance, boolean drawKindGlyph) {
        // Kinds 0 and 5 count as finished, 3 as dungeon and 4 as summon; kinds 1, 2 and 4 count as
        // special and get the larger, pulsing halo.
        boolean dungeon = kind == 3, finished = finished(kind), summon = kind == 4, special = summon || kind == 1 || kind == 2;
        int accent = hue(kind, optional);
        int edge = summon ? ICE : finished ? COMPLETE : optional ? ARCANE_GLOW : BLUE;
        // When detailed is false or r < 6, only the compact diamond (plus the selection ring) is
        // drawn and the method returns. The detailed path below therefore always has r ≥ 6, which
        // keeps the inner ring at r - 3 positive.
        if (!detailed || r < 6) {
            if (selected) ring(g, cx, cy, r + 2.5F, .7F, a(accent, energy));
            diamond(g, cx, cy, Math.max(1.2F, r), a(accent, energy), a(finished ? 0xFF2E6B45 : optional ? 0xFF1A1236 : 0xFF06162B, energy));
            return;
        }
        QuestGlow.begin(g);
        // The pulse runs between 0.8 and 1.0, or holds at 1 when reduced motion is on.
        float pulse = QuestMotion.reduced() ? 1 : .9F + .1F * (float) Math.sin(QuestMotion.clock() * 1.6F);
        // The halo reaches further for special kinds. For example, r = 12 on a non-optional special
        // node gives a halo radius of 31.
        QuestGlow.halo(cx, cy, r + (special ? optional ? 14 : 19 : finished ? 13 : 10), edge, (special ? (optional ? .28F : .32F) * pulse : finished ? .20F : selected ? .22F : dungeon ? .04F : .10F) * energy);
        // The outer glow arc starts at the top and sweeps a fraction of a full turn set by
        // appearance. Special and finished nodes get the thicker 1.3 stroke.
        QuestGlow.arc(cx, cy, r + 1, -Math.PI / 2, -Math.PI / 2 + Math.PI * 2 * appearance, !special && !finished ? .85F : 1.3F, special ? optional ? ARCANE : ICE : edge, (special ? .78F * pulse : finished ? .62F : selected ? .48F : .12F) * energy, special ? 7 : 5);
        // Only a node that is both finished and optional gets the extra ring at r + 3.4, which
        // also fades with appearance.
        if (finished && optional)
            QuestGlow.ring(cx, cy, r + 3.4F, .6F, ARCANE, .70F * energy * appearance, 2);
        QuestGlow.end();
        // The dark disc is painted after the glows, so it covers their inner part and only the
        // outer halo shows.
        QuestTheme.disc(g, cx, cy, r, a(finished ? 0xFA081E16 : optional && !dungeon ? 0xFA120E28 : 0xFA061428, energy));
        QuestGlow.beginPaint(g);
        QuestGlow.halo(cx, cy, r * .9F, finished ? 0x001D5A3A : optional ? 0x003A2A66 : 0x00153D69, .50F * energy);
        QuestGlow.end();
        // glowing rim + progress ring
        double start = -Math.PI / 2;
        arc(g, cx, cy, r, start, start + Math.PI * 2 * appearance, finished ? 1.4F : selected ? 1.15F : .85F, a(accent, energy * (dungeon ? .68F : 1)));
        // The inner ring sweeps in the opposite direction from the rim, which stays visible
        // because r ≥ 6 here.
        arc(g, cx, cy, r - 3, start, start - Math.PI * 2 * appearance, .45F, a(accent, energy * .32F));
        if (selected || hovered) {
            // Four short arcs of 0.44 rad each, 90° apart, turn once every 180 clock units around
            // a selected or hovered node.
            double spin = QuestMotion.clock() * Math.PI * 2 / 180;
            // They sit 1.5px further out on finished optional nodes, to clear the extra ring at r
            // + 3.4.
            float radius = r + (finished && optional ? 6.5F : 5);
            for (int i = 0; i < 4; i++)
                arc(g, cx, cy, radius, spin + i * Math.PI / 2 - .22, spin + i * Math.PI / 2 + .22, .65F, a(accent, energy * .7F));
        }
        // While the node is still drawing in, a bright dot rides the leading end of the rim arc.
        if (appearance < .995F && appearance > .01F) {
            QuestGlow.begin(g);
            QuestGlow.dot(cx + (float) Math.cos(start + Math.PI * 2 * appearance) * r, cy + (float) Math.sin(start + Math.PI * 2 * appearance) * r, .7F, 0x00D8F6FF, energy * .75F, 2.4F);
            QuestGlow.end();
        }
        if (drawKindGlyph && appearance > .45F) {
            // The pose is moved to the centre so the icon is drawn at (0, 0). The try/finally
            // keeps push and pop paired even if drawing fails.
            g.pose().pushPose();
            g.pose().translate(cx, cy, 0);
            try {
                // The icon size scales with the square root of energy: r = 12 with energy 0.25
                // gives 12 × 1.16 × 0.5 ≈ 6.96, which becomes 6. It is never smaller than 1.
                QuestIcons.draw(g, icon, 0, 0, Math.max(1, (int) (r * 1.16F * Math.sqrt(energy))), a(GLOW, energy));
            } finally {
                g.pose().popPose();
            }
        }
        // Badges appear only once the node is fully drawn in, at 0.72r to the lower right. Their
        // radius is 0.42r kept within [5, 11]: r = 12 gives 5.04, and r = 30 gives 12.6, which is
        // capped at 11.
        if (summon && appearance > .995F) reward(g, cx + r * .72F, cy + r * .72F, Math.max(5, Math.min(11, r * .42F)), energy);
        if (finished && appearance > .995F) check(g, cx + r * .72F, cy + r * .72F, Math.max(5, Math.min(11, r * .42F)), energy);
    }

    public static int hue(int kind, boolean optional) {
        // Kind 3 uses its own pair of colours. Kinds not listed use ARCANE when optional and ICE
        // otherwise.
        return kind == 4 ? SAGE : kind == 5 ? MINT : kind == 0 ? COMPLETE : kind == 3 ? optional ? ARCANE_EDGE : 0xFF5685B0 : optional ? ARCANE : ICE;
    }

    /**
     * Also decides the badge: node draws the check only for these kinds and the reward chest only
     * for kind 4, which never counts as finished.
     */
    public static boolean finished(int kind) {
        return kind == 0 || kind == 5;
    }

    /** Small octagonal badge behind the status glyphs. */
    private static void statusSeal(GuiGraphics g, float cx, float cy, float r, boolean active, float alphaMul) {
        // Octagon made by cutting each corner of a 2r square by 0.35r.
        float c = r * .35F;
        float[] points = {cx - r + c, cy - r, cx + r - c, cy - r, cx + r, cy - r + c, cx + r, cy + r - c, cx + r - c, cy + r, cx - r + c, cy + r, cx - r, cy + r - c, cx - r, cy - r + c};
        QuestGlow.beginPaint(g);
        QuestGlow.gradientPoly(a(active ? 0xFF164239 : 0xFF12659A, alphaMul), a(active ? 0xFF0B2526 : 0xFF073353, alphaMul), points);
        QuestGlow.end();
        for (int i = 0; i < points.length; i += 2) {
            // Wrapping the index with modulo joins the last vertex back to the first and closes
            // the outline.
            int next = (i + 2) % points.length;
            line(g, points[i], points[i + 1], points[next], points[next + 1], Math.max(.7F, r * .10F), a(active ? MINT : ICE, alphaMul));
        }
    }

    /** Compact reward-ready chest glyph. */
    public static void reward(GuiGraphics g, float cx, float cy, float r, float alphaMul) {
        // A navy disc 1.2px larger than the badge goes down first, to separate the badge from
        // whatever is behind it.
        QuestTheme.disc(g, cx, cy, r + 1.2F, a(NAVY, alphaMul));
        statusSeal(g, cx, cy, r, false, alphaMul);
        // All glyph points are in units of u = 0.58r, and the stroke width scales with r but never
        // drops below 0.85.
        float u = r * .58F, width = Math.max(.85F, r * .14F);
        int ink = a(GLOW, alphaMul);
        line(g, cx - u, cy - u * .28F, cx + u, cy - u * .28F, width, ink);
        line(g, cx - u * .85F, cy - u * .28F, cx - u * .85F, cy + u, width, ink);
        line(g, cx + u * .85F, cy - u * .28F, cx + u * .85F, cy + u, width, ink);
        line(g, cx - u * .85F, cy + u, cx + u * .85F, cy + u, width, ink);
        line(g, cx, cy - u * .90F, cx, cy + u, width, ink);
        line(g, cx, cy - u * .28F, cx - u * .70F, cy - u * .95F, width, ink);
        line(g, cx - u * .70F, cy - u * .95F, cx - u * .90F, cy - u * .35F, width, ink);
        line(g, cx, cy - u * .28F, cx + u * .70F, cy - u * .95F, width, ink);
        line(g, cx + u * .70F, cy - u * .95F, cx + u * .90F, cy - u * .35F, width, ink);
    }

    /** Checkmark over the status seal, with a dark outline under the white stroke. */
    public static void check(GuiGraphics g, float cx, float cy, float r, float alphaMul) {
        // Uses the active (mint) seal, while reward uses the blue one.
        QuestTheme.disc(g, cx, cy, r + 1.2F, a(NAVY, alphaMul));
        statusSeal(g, cx, cy, r, true, alphaMul);
        float width = Math.max(1, r * .23F), x1 = cx - r * .50F, y1 = cy - r * .03F, x2 = cx - r * .13F, y2 = cy + r * .35F, x3 = cx + r * .53F, y3 = cy - r * .40F;
        // The wider dark strokes are drawn first so that the white strokes land on top, leaving a
        // 0.45px dark border on each side.
        line(g, x1, y1, x2, y2, width + .9F, a(NAVY, alphaMul));
        line(g, x2, y2, x3, y3, width + .9F, a(NAVY, alphaMul));
        line(g, x1, y1, x2, y2, width, a(0xffffffff, alphaMul));
        line(g, x2, y2, x3, y3, width, a(0xffffffff, alphaMul));
    }

    /**
     * Smaller version of the seal rim with 48 ticks (every 4th longer), four studs, an optional
     * completion arc from the top and a centred numeral. It has no animation.
     */
    public static void miniSeal(GuiGraphics g, float cx, float cy, float r, String numeral, float progress, float alphaMul) {
        ring(g, cx, cy, r, .5F, a(0x6BD8F6FF, alphaMul));
        ticks(g, cx, cy, r - 5.2F, r - 3.4F, 48, 4, 1.3F, 0, .4F, a(0x528FF3FF, alphaMul));
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2;
            diamond(g, cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, 2.2F, a(0xD8D8F6FF, alphaMul), a(0xFF081A33, alphaMul));
        }
        // The arc length is progress × 2π, so a progress of 0 draws no arc and 1 closes the
        // circle.
        if (progress > 0) { QuestGlow.begin(g); QuestGlow.arc(cx, cy, r, -Math.PI / 2, -Math.PI / 2 + Math.PI * 2 * progress, .9F, COMPLETE, .75F * alphaMul, 3); QuestGlow.end(); }
        // Numerals longer than two characters drop from size 18 to 15 to fit.
        QuestType.centred(g, QuestType.Face.DISPLAY, numeral, cx, cy, numeral.length() > 2 ? 15 : 18, 0, a(IVORY, alphaMul));
    }

    /** Map legend: one sample glyph and label per node state. */
    public static void mapKey(GuiGraphics g, float x, float y, float alphaMul) {
        // Entries are placed 92px apart, and each switch branch draws the sample for the label
        // with the same index.
        String[] labels = {"Rewards ready", "Claimed / done", "In progress", "Side quest", "Sealed"};
        for (int i = 0; i < labels.length; i++) {
            float sx = x + i * 92;
            switch (i) {
                case 0 -> reward(g, sx, y, 3.8F, alphaMul);
                case 1 -> check(g, sx, y, 3.3F, alphaMul);
                case 2 -> { QuestGlow.begin(g); QuestGlow.ring(sx, y, 2.8F, .7F, ICE, .75F * alphaMul, 3); QuestGlow.end(); }
                case 3 -> { QuestGlow.begin(g); QuestGlow.halo(sx, y, 6, ARCANE_GLOW, .30F * alphaMul); QuestGlow.end(); ring(g, sx, y, 2.8F, .75F, a(ARCANE, alphaMul)); }
                default -> ring(g, sx, y, 2.8F, .65F, a(SILVER, alphaMul * .55F));
            }
            // Each label starts 8px right of its sample and is centred vertically on y.
            QuestType.draw(g, QuestType.Face.BODY, labels[i], sx + 8, y - QuestType.height(QuestType.Face.BODY, labels[i], 7.4F) / 2, 7.4F, 0, a(SOFT, alphaMul), 0xffffffff);
        }
    }

    /** Polyline dash pattern; the dash phase carries over between segments. */
    public static void dashedPath(GuiGraphics g, float[] path, float dash, float gap, float width, int color) {
        // path holds x, y pairs and needs an even length. offset counts how far the current dash
        // or gap has run and carries over into the next segment, so the pattern does not restart
        // at corners.
        float offset = 0;
        boolean paint = true;
        for (int i = 2; i < path.length; i += 2) {
            float ax = path[i - 2], ay = path[i - 1], span = (float) Math.sqrt((path[i] - ax) * (path[i] - ax) + (path[i + 1] - ay) * (path[i + 1] - ay));
            float pos = 0;
            while (pos < span) {
                // Each step goes to whichever comes first: the end of the current dash or gap, or
                // the end of the segment. With dash 4 and gap 2 on segments of 3 and 5, the first
                // segment paints 0–3. The second then paints 0–1 to finish the dash, skips 1–3 and
                // paints 3–5.
                float step = Math.min((paint ? dash : gap) - offset, span - pos), fa = pos / span, fb = (pos + step) / span;
                // Dash pieces shorter than 0.05px are not drawn, which avoids specks at segment
                // joins.
                if (paint && step > .05F)
                    line(g, ax + (path[i] - ax) * fa, ay + (path[i + 1] - ay) * fa, ax + (path[i] - ax) * fb, ay + (path[i + 1] - ay) * fb, width, color);
                pos += step;
                offset += step;
                // The small tolerance lets float rounding still finish a dash or gap, so the
                // pattern does not stall just short of its length.
                if (offset >= (paint ? dash : gap) - .0001F) {
                    offset = 0;
                    paint = !paint;
                }
            }
        }
    }
}
