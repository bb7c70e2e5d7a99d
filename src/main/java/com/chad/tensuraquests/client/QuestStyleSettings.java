/*
 * Reads shared UI preferences and palette colours from an optional GUI library through reflection,
 * and falls back to defaults when that library or a member is missing. The Method handles are
 * resolved once when the class initialises. The boolean preferences are cached and re-read at most
 * every 250 ms by refresh. The smooth wrappers route text drawing through the library's smoothing
 * hook and track the nesting depth and density that filtering and textDensity report.
 */
package com.chad.tensuraquests.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Optional read-only bridge to shared UI preferences when the GUI library is present. */
public final class QuestStyleSettings {
    /**
     * Each handle is null when the library or the method is absent, and then the matching
     * preference reads as false.
     */
    private static final Method REDUCED = method("Ui", "reducedMotion");
    private static final Method CONTRAST = method("Ui", "highContrast");
    private static final Method FONT = method("UiFonts", "choice");
    private static final Method SMOOTH = smoothMethod();
    private static long nextRead;
    private static boolean reduced, contrast, pixel;
    private static boolean lastLowSpec;
    private static int textDepth;
    private static float textDensity;

    private QuestStyleSettings() {
    }

    private static Method smoothMethod() {
        try { return Class.forName("com.chad.tensuragui.client.ui.SmoothText")
                .getMethod("run", float.class, Runnable.class); }
        catch (ReflectiveOperationException | LinkageError ignored) { return null; }
    }

    public static void smooth(float density, Runnable work) {
        if (SMOOTH == null) { work.run(); return; }
        // Unwraps failures thrown inside the hook or the work so that callers see the original
        // exception. A checked cause is wrapped in IllegalStateException. An access failure just
        // runs the work directly.
        try { SMOOTH.invoke(null, density, work); }
        catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error r) throw r;
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException ignored) { work.run(); }
    }

    public static void smooth(GuiGraphics graphics, float density, Runnable work) {
        // Flushing before the work, and again after it inside the hook, keeps batched draws from
        // before and during the smoothed section from being drawn together.
        graphics.flush();
        // Saving and restoring the density and depth lets nested calls leave the outer call's
        // values intact. filtering stays true until the outermost call returns.
        float previous = textDensity;
        textDensity = density;
        textDepth++;
        try {
            smooth(density, () -> {
                try { work.run(); }
                finally { graphics.flush(); }
            });
        } finally {
            textDepth--;
            textDensity = previous;
        }
    }

    public static boolean filtering() { return textDepth > 0 && !pixelFont(); }

    /**
     * A zero density, meaning outside any smooth call, falls back to the window's GUI scale.
     */
    public static float textDensity() {
        return textDensity > 0f ? textDensity
                : (float) Minecraft.getInstance().getWindow().getGuiScale();
    }

    private static Method method(String type, String name) {
        try { return Class.forName("com.chad.tensuragui.client.ui." + type).getMethod(name); }
        catch (ReflectiveOperationException | LinkageError ignored) { return null; }
    }

    public static int color(String field, int fallback) {
        // Looks the static field up again on every call. A missing class or field returns the
        // fallback.
        try { return Class.forName("com.chad.tensuragui.client.ui.Palette")
                .getField(field).getInt(null); }
        catch (ReflectiveOperationException | LinkageError ignored) { return fallback; }
    }

    private static Object invoke(Method method) {
        try { return method == null ? null : method.invoke(null); }
        catch (ReflectiveOperationException | LinkageError ignored) { return null; }
    }

    private static void refresh() {
        long time = System.nanoTime();
        boolean lowSpec = Boolean.getBoolean("tensura.ui.lowSpec");
        // Re-reads at most every 250 ms, but a change to the lowSpec system property forces an
        // immediate re-read.
        if (time < nextRead && lowSpec == lastLowSpec) return;
        lastLowSpec = lowSpec;
        nextRead = time + 250_000_000L;
        reduced = Boolean.TRUE.equals(invoke(REDUCED));
        contrast = Boolean.TRUE.equals(invoke(CONTRAST));
        // String.valueOf turns a null result into "null", so a missing font choice reads as not
        // pixel.
        pixel = "PIXEL".equals(String.valueOf(invoke(FONT)));
    }

    /**
     * Setting the lowSpec system property forces reduced motion whatever the library reports.
     */
    public static boolean reducedMotion() { refresh(); return Boolean.getBoolean("tensura.ui.lowSpec") || reduced; }
    public static boolean highContrast() { refresh(); return contrast; }
    public static boolean pixelFont() { refresh(); return pixel; }
}
