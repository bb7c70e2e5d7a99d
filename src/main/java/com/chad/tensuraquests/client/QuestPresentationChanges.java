/*
 * Decides whether a new progress map differs enough from the previous one to force a full screen
 * rebuild. It returns true for a null previous map, a size change, a quest id missing from the
 * previous map, or any change in the compared flags, counts or claim rewards.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestSnapshot;

import java.util.Map;
import java.util.Objects;

/** Classifies snapshot updates before the expanded UI rebuilds a whole screen. */
public final class QuestPresentationChanges {
    private QuestPresentationChanges() {
    }

    public static boolean requiresRebuild(Map<String, QuestSnapshot.Progress> previous,
                                          Map<String, QuestSnapshot.Progress> updated) {
        // Equal sizes plus every updated key being found in previous means the key sets match. The
        // updated map must not be null.
        if (previous == null || previous.size() != updated.size()) return true;
        for (Map.Entry<String, QuestSnapshot.Progress> entry : updated.entrySet()) {
            QuestSnapshot.Progress before = previous.get(entry.getKey());
            QuestSnapshot.Progress now = entry.getValue();
            // Only these fields are compared. A change in anything else, such as teamWideRewards
            // alone, returns false and leaves the screen unrebuilt.
            if (before == null || before.completed() != now.completed()
                    || before.claimed() != now.claimed()
                    || before.ready() != now.ready()
                    || before.unlocked() != now.unlocked()
                    || before.everCompleted() != now.everCompleted()
                    || before.rewardAvailable() != now.rewardAvailable()
                    || !Objects.equals(before.counts(), now.counts())
                    || !Objects.equals(before.claimRewards(), now.claimRewards())) {
                return true;
            }
        }
        return false;
    }
}
