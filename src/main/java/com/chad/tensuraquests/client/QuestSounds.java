/*
 * Sound facade in which every play and stop call does nothing, and activate runs the action while
 * ignoring the supplied condition.
 */
package com.chad.tensuraquests.client;

import java.util.function.BooleanSupplier;

public final class QuestSounds {
    private QuestSounds() {
    }

    public static void play(QuestAudioCue ignoredCue) {}
    public static void activate(Runnable action, BooleanSupplier changed) {
        action.run();
    }
    public static void stopOpening() {}
    public static void stopMotion() {}
    public static void stop(QuestAudioCue ignoredCue) {}
}
