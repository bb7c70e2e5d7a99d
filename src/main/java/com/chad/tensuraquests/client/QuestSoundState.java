/*
 * Tracks per-cue cooldowns, one-shot markers and hover changes without playing any sound. The
 * activate method uses the running count of allow calls to find out whether an action requested a
 * cue of its own.
 */
package com.chad.tensuraquests.client;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Pure cooldown model used by the quest-screen sound adapter. */
public final class QuestSoundState {
    private final EnumMap<QuestAudioCue, Long> next = new EnumMap<>(QuestAudioCue.class);
    private final Set<String> markers = new HashSet<>();
    private String lastHover = "", hover = "";
    private long requests;

    public boolean allow(QuestAudioCue cue, long nanos) {
        // Counts every request, including rejected ones.
        requests++;
        // A cue never played before passes, because of the MIN_VALUE default. For example, with
        // spacingMs 100, a pass at t=0 sets next to 100,000,000 ns, so a request at 50 ms fails.
        // Rejected requests do not push the deadline back.
        if (nanos < next.getOrDefault(cue, Long.MIN_VALUE)) return false;
        next.put(cue, nanos + cue.spacingMs * 1_000_000L);
        return true;
    }

    public void activate(Runnable action, BooleanSupplier condition, Runnable whenValid) {
        long before = requests;
        action.run();
        // The fallback runs only if the action made no allow call and the condition holds.
        if (before == requests && condition.getAsBoolean()) whenValid.run();
    }

    public boolean due(String marker, float progress, float target) {
        // Set.add returns false for a marker already present, so each marker fires at most once.
        // cancel pre-adds the marker to suppress it.
        return progress >= target && markers.add(marker);
    }

    public void cancel(String marker) {
        markers.add(marker);
    }

    public void beginHover() {
        hover = "";
    }

    public void hover(String id) {
        hover = id;
    }

    public boolean endHover() {
        // Hovering nothing records "", so moving off an id and back onto it counts as a change
        // again.
        boolean changed = !hover.isEmpty() && !hover.equals(lastHover);
        lastHover = hover;
        return changed;
    }
}
