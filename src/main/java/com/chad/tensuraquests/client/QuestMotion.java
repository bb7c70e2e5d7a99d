package com.chad.tensuraquests.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Easing, timing and fading helpers shared by the quest screens.
 */
public final class QuestMotion {
    private static final String SCRAMBLE = "ABCDEFGHIKLMNOPRSTUVXYZ";

    private QuestMotion() {}

    public static boolean reduced() { return QuestStyleSettings.reducedMotion(); }

    public static float clamp01(float value) { return Math.max(0F, Math.min(1F, value)); }

    public static float lerp(float from, float to, float alpha) { return from + (to - from) * alpha; }

    public static float smooth(float value, float min, float max) {
        // min must be below max. For example, smooth(0.25, 0, 1) = 0.15625.
        float x = clamp01((value - min) / (max - min));
        return x * x * (3F - 2F * x);
    }

    /** Quartic ease-out: arrives quickly without snapping. */
    public static float out(float progress) {
        float x = 1F - clamp01(progress);
        return 1F - x * x * x * x;
    }

    public static float cubicOut(float progress) {
        float x = 1F - clamp01(progress);
        return 1F - x * x * x;
    }

    /** Cubic ease-in-out, slow at both ends. */
    public static float inOut(float progress) {
        float x = clamp01(progress);
        // The two halves meet at 0.5 and give 0.5 there.
        return x < 0.5F ? 4F * x * x * x : 1F - (float) Math.pow(-2F * x + 2F, 3D) / 2F;
    }

    /** Seconds since {@code startedAt}; with reduced motion, long enough for any animation to be finished. */
    public static float since(long startedAt) {
        return reduced() ? 99F : (System.nanoTime() - startedAt) / 1_000_000_000F;
    }

    public static float in(long startedAt, float delay, float duration) {
        return reduced() ? 1F : out((since(startedAt) - delay) / duration);
    }

    /** Seconds on a clock that wraps every hour; stays at 0 with reduced motion. */
    public static float clock() {
        // Wrapping keeps the seconds value small enough for float precision.
        return reduced() ? 0F : (System.nanoTime() % 3_600_000_000_000L) / 1_000_000_000F;
    }

    /** Runs the content with the shader color's alpha scaled; skips it when nearly invisible. */
    public static void fade(GuiGraphics graphics, float alpha, Runnable content) {
        if (alpha >= 0.999F) { content.run(); return; }
        if (alpha <= 0.004F) return;
        // Geometry already batched draws at the old alpha.
        graphics.flush();
        // Copied so the restore uses the values from before the fade.
        float[] tint = RenderSystem.getShaderColor().clone();
        RenderSystem.setShaderColor(tint[0], tint[1], tint[2], tint[3] * alpha);
        try {
            content.run();
        } finally {
            // Flushed again so the content draws at the scaled alpha before the colour is
            // restored.
            graphics.flush();
            RenderSystem.setShaderColor(tint[0], tint[1], tint[2], tint[3]);
        }
    }

    public static int alpha(int argb, float alpha) {
        // Only the top byte is scaled and RGB is kept. For example, 0xFF at 0.5 rounds to 0x80.
        return (Math.round((argb >>> 24) * clamp01(alpha)) << 24) | (argb & 0x00FFFFFF);
    }

    public static int typed(long startedAt, int length, float maxStep, float duration) {
        if (reduced()) return length;
        // The per-character interval is capped at maxStep. Length 10, duration 1 and maxStep 0.05
        // finish typing at 0.5 s.
        float step = Math.min(maxStep, duration / Math.max(1, length));
        return Math.max(0, Math.min(length, (int) (since(startedAt) / step)));
    }

    /** Reveals text left to right, with the next two characters scrambled. */
    public static String decode(String text, float progress) {
        if (progress >= 1F || reduced()) return text;
        int revealed = (int) (text.length() * clamp01(progress));
        // The scrambled characters change every 45 ms.
        long frame = System.currentTimeMillis() / 45L;
        StringBuilder result = new StringBuilder(text.substring(0, revealed));
        for (int i = revealed; i < Math.min(text.length(), revealed + 2); i++) {
            // Spaces stay spaces.
            result.append(text.charAt(i) == ' ' ? ' '
                    : SCRAMBLE.charAt(Math.floorMod((i * 31 + frame) * 7919L, SCRAMBLE.length())));
        }
        return result.toString();
    }
}
