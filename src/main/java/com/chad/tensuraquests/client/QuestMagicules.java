/*
 * Draws a two-part seal animation on a fixed 960 by 540 layout, driven by elapsed time in seconds
 * and an overall fade. motes splits the layout into an 80 by 45 grid. Each cell releases one mote
 * at its breakAt time, which drifts upward and is later pulled toward a per-band target and
 * dropped. crystal draws a diamond that grows, flashes at 1.2 seconds and sends out six rays. Both
 * wrap their QuestGlow drawing calls between begin and end.
 */
package com.chad.tensuraquests.client;

import net.minecraft.client.gui.GuiGraphics;

/** Quest Seal "Magicules dissolve" animation. */
public final class QuestMagicules {
    public static final float LOCK = 1.2f;

    /**
     * Cell size in pixels: 80 columns span 960 and 45 rows span 540, the widths used by breakAt
     * and motes.
     */
    public static final float CELL = 12f;
    private static final int COLS = 80;
    private static final int ROWS = 45;
    private static final float TAU = (float) (Math.PI * 2);

    private QuestMagicules() {
    }

    /**
     * Integer overflow in the mixing is expected. The low 24 bits divided by 2^24 give a
     * repeatable value in [0, 1) for each coordinate pair.
     */
    public static float hash(int x, int y) {
        int h = (x + 4096) * 73856093 ^ (y + 4096) * 19349663;
        h = (h ^ (h >>> 13)) * 1540483477;
        h = h ^ (h >>> 15);
        return (h & 0xffffff) / 16777216f;
    }

    public static float breakAt(int col, int row) {
        // Row centre as a fraction of 540, clamped to 0..1: row 0 gives about 0.011 and row 44
        // about 0.989.
        float band = Math.max(0, Math.min(1, (row * CELL + CELL / 2f) / 540f));
        // Gives 0.28 to 0.90 seconds, so lower rows tend to break earlier. Row 0 with a hash of 0
        // gives 0.28 + 0.62 * 0.445 ≈ 0.556.
        return 0.28f + 0.62f * (hash(col, row) * 0.55f + (1f - band) * 0.45f);
    }

    public static void motes(GuiGraphics g, float time, float[] targetXs, float midy, float fade) {
        // Nothing is drawn after 1.5 seconds or once fade is nearly zero.
        if (time >= 1.5f || fade <= 0.004f) return;

        int tc = targetXs.length;
        QuestGlow.begin(g);
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                float bt = breakAt(col, row);
                float life = time - bt;
                if (life < 0) continue;
                float h2 = hash(col + 977, row + 311);
                float pa = hash(col + 131, row + 733) * TAU;
                // Each mote begins absorbing between 0.78 and 1.08 seconds over a 0.36 second
                // span. It is skipped once absorb reaches 1.
                float absorb = QuestMotion.inOut((time - 0.78f - h2 * 0.3f) / 0.36f);
                if (absorb >= 1) continue;

                float cx = col * CELL + CELL / 2f, cy = row * CELL + CELL / 2f;
                // The 960 width is split evenly among the targets. With 3 targets, cx 500 gives
                // 500 / 320 → band 1. min keeps the right edge in range, and with no targets motes
                // aim at (480, 310).
                int band = tc == 0 ? 0 : Math.min(tc - 1, (int) (cx / (960f / tc)));
                float aimx = tc == 0 ? 480f : targetXs[band];
                float aimy = tc == 0 ? 310f : midy;

                // Sideways wobble grows with age, while lift moves the mote toward smaller y at an
                // increasing rate.
                float drift = (float) Math.sin(life * 3f + pa) * 6f * life;
                float lift = -50f * life - 22f * life * life;
                float swirl = pa + life * 5f;
                // The swirl radius is zero at the start and end of absorption and peaks at 7 when
                // absorb is 0.5.
                float maxr = 28f * (1f - absorb) * absorb;
                float tx = QuestMotion.lerp(cx + drift, aimx, absorb) + (float) Math.cos(swirl) * maxr;
                float ty = QuestMotion.lerp(cy + lift, aimy, absorb) + (float) Math.sin(swirl) * maxr * 0.6f;

                float ms = 2f;
                int color = absorb > 0.35f ? 0xD8F6FF : 0x63D8FF;
                // Opacity ramps in over the first 0.2 seconds of life and falls to zero as absorb
                // reaches 1.
                float op = QuestMotion.clamp01(life * 5f) * (1f - absorb * absorb) * 0.8f * fade;
                QuestGlow.poly(color, op,
                        tx - ms / 2f, ty - ms / 2f,
                        tx + ms / 2f, ty - ms / 2f,
                        tx + ms / 2f, ty + ms / 2f,
                        tx - ms / 2f, ty + ms / 2f);
            }
        }
        QuestGlow.end();
    }

    public static void crystal(GuiGraphics g, float time, float x, float y, float fade) {
        if (time < 0.8f || time > 1.8000001f || fade <= 0.004f) return;

        float appear = QuestMotion.smooth(time, 0.8f, 1.2f);
        // Flash is 1 at 1.2 seconds and decays exponentially, for example exp(-1) ≈ 0.37 at 1.4
        // seconds.
        float k = time > 1.2f ? (float) Math.exp(-(time - 1.2f) * 5f) : 0f;

        QuestGlow.begin(g);
        float diamond = 2f + 5f * appear + 8f * k;
        float bloom = (appear * (1f - QuestMotion.smooth(time, 1.3000001f, 1.7f)) + k) * fade;
        QuestGlow.halo(x, y, diamond * 5f, 0x63D8FF, 0.35f * Math.min(1f, bloom));
        QuestGlow.dot(x, y, diamond * 0.55f, 0xD8F6FF, Math.min(1f, bloom), diamond * 1.4f);

        if (time > 1.2f) {
            float prog = QuestMotion.cubicOut((time - 1.2f) / 0.4f);
            float reach = QuestMotion.lerp(14f, 64f, prog);
            float rf = (1f - QuestMotion.smooth(time, 1.35f, 1.75f)) * fade;
            for (int i = 0; i < 6; i++) {
                // Six rays at 30, 90, 150, 210, 270 and 330 degrees. Each starts at 35% of reach,
                // which grows from 14 to 64.
                double a = i * Math.PI / 3.0 + Math.PI / 6.0;
                float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
                QuestGlow.line(x + ca * reach * 0.35f, y + sa * reach * 0.35f,
                        x + ca * reach, y + sa * reach,
                        1.0f, 0xD8F6FF, Math.min(1f, rf * 1.4f), 4.0f);
            }
            float cf = Math.min(1f, rf * 2.2f);
            QuestGlow.ring(x, y, 9f, 0.8f, 0xD8F6FF, cf, 3.0f);
            // Four lines trace a diamond 7 wide and 13 tall from the centre, inside the radius-9
            // ring.
            QuestGlow.line(x, y - 13f, x + 7f, y, 0.8f, 0xD8F6FF, cf, 3.0f);
            QuestGlow.line(x + 7f, y, x, y + 13f, 0.8f, 0xD8F6FF, cf, 3.0f);
            QuestGlow.line(x, y + 13f, x - 7f, y, 0.8f, 0xD8F6FF, cf, 3.0f);
            QuestGlow.line(x - 7f, y, x, y - 13f, 0.8f, 0xD8F6FF, cf, 3.0f);
        }
        QuestGlow.end();
    }
}
