/*
 * Plays the falling animation that leads into the quest screen, and its reverse after closing.
 * falling and rising hold the start timestamps of the two phases, and zero means idle. begin
 * starts the drop; tick and render both watch its elapsed time, and land clears it and opens the
 * screen. rise starts the reverse, which render plays out. frame is released whenever a phase
 * ends.
 */
package com.chad.tensuraquests.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class QuestDrop {
    private static final float RISE = 0.30F;
    private static final QuestFrame frame = new QuestFrame();
    private static long falling;
    private static long rising;

    private QuestDrop() {
    }

    public static void begin() {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;

        // A second open request during the drop skips the rest of it and opens the screen at once.
        if (falling != 0L) {
            land(true);
            return;
        }

        QuestSounds.stop(QuestAudioCue.CLOSE);
        rising = 0L;

        // If another screen is open, motion is reduced, or the animation parts are not ready, the
        // drop is skipped and the screen opens directly.
        if (minecraft.screen != null
                || QuestMotion.reduced()
                || !QuestMimicry.ready()
                || !QuestSummon.ready()) {
            minecraft.setScreen(new QuestScreen());
            return;
        }

        falling = System.nanoTime();
        QuestSounds.play(QuestAudioCue.OPEN);
    }

    public static void rise() {
        if (!QuestMotion.reduced()) rising = System.nanoTime();
    }

    public static void tick() {
        if (falling == 0L) return;

        var minecraft = Minecraft.getInstance();
        // Leaving the world or opening another screen cancels the drop without opening the quest
        // screen.
        if (minecraft.player == null || minecraft.screen != null) {
            falling = 0L;
            frame.release();
            QuestSounds.stop(QuestAudioCue.OPEN);
            return;
        }

        if (QuestMotion.since(falling) >= QuestMimicry.LAND) land(false);
    }

    public static void render(GuiGraphics graphics) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.screen != null) return;

        float forward;
        if (falling != 0L) {
            forward = QuestMotion.since(falling);
            if (forward >= QuestMimicry.LAND) {
                forward = QuestMimicry.LAND;
                minecraft.execute(() -> land(false));
            }
        } else if (rising != 0L) {
            var progress = QuestMotion.since(rising) / RISE;
            if (progress >= 1f) {
                rising = 0L;
                frame.release();
                return;
            }
            // The rise plays the drop backwards, from LAND down to 0 over RISE.
            forward = QuestMimicry.LAND * (1f - progress);
        } else {
            return;
        }

        var screenWidth = graphics.guiWidth();
        var screenHeight = graphics.guiHeight();
        // Fits a 960 by 540 design canvas into the GUI and centres it. For example, a 500 by 270
        // GUI gives scale 0.5 and a left margin of 10.
        var scale = Math.min(screenWidth / 960f, screenHeight / 540f);
        var left = (screenWidth - 960f * scale) / 2f;
        var top = (screenHeight - 540f * scale) / 2f;

        QuestMimicry.draw(graphics, forward, 0, frame.keep(graphics), left, top, scale, screenWidth, screenHeight, false, 1f);
    }

    private static void land(boolean immediate) {
        // Both tick and render may call this once the landing time passes. Clearing falling first
        // makes every later call return here.
        if (falling == 0L) return;

        var begun = falling;
        falling = 0L;
        frame.release();

        var minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.screen == null) {
            minecraft.setScreen(new QuestScreen(begun, immediate));
        }
    }
}
