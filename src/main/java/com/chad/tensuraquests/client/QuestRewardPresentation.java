/*
 * Derives the reward list, the claimability, the status category and the button label for a quest
 * from its definition and its current progress. All the methods read the same progress flags, and
 * status and claimLabel both go through rewards, so claim-time reward lists and definition reward
 * lists are judged the same way everywhere.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;

import java.util.List;

/** Shared reward wording so every quest screen explains the same claim lifecycle. */
public final class QuestRewardPresentation {
    private QuestRewardPresentation() {
    }

    public static List<QuestBook.Reward> rewards(QuestBook.Quest quest, QuestSnapshot.Progress progress) {
        // Claim-time rewards replace the quest definition's list only when a reward is available
        // or the quest is completed, and only when that list is non-null.
        return (progress.rewardAvailable() || progress.completed()) && progress.claimRewards() != null
                ? progress.claimRewards() : quest.rewards();
    }

    public static boolean canClaim(QuestSnapshot.Progress progress) {
        // A pending reward is always claimable. Otherwise the quest must be completed or ready and
        // not yet claimed.
        return progress.rewardAvailable()
                || ((progress.completed() || progress.ready()) && !progress.claimed());
    }

    public enum Status { PENDING, CLAIMED, COMPLETE, OTHER }

    public static Status status(QuestBook.Quest quest, QuestSnapshot.Progress progress) {
        if (progress.rewardAvailable()) return Status.PENDING;
        if (progress.completed() && progress.claimed()) {
            // A claimed quest with no rewards reads as COMPLETE rather than CLAIMED.
            return rewards(quest, progress).isEmpty() ? Status.COMPLETE : Status.CLAIMED;
        }
        if (progress.completed() && !progress.claimed()
                && !rewards(quest, progress).isEmpty()) return Status.PENDING;
        // A non-repeatable quest completed at any time stays COMPLETE even after its current
        // completed flag clears.
        if (progress.completed() || (progress.everCompleted() && !quest.repeatable())) return Status.COMPLETE;
        return Status.OTHER;
    }

    public static long pendingCount(QuestSnapshot snapshot) {
        // Only quests in the book are counted. Progress entries for ids the book lacks are
        // ignored, as are quests with no progress entry.
        return snapshot.book().quests().stream().filter(quest -> {
            QuestSnapshot.Progress progress = snapshot.progress().get(quest.id());
            return progress != null && progress.rewardAvailable();
        }).count();
    }

    public static String claimLabel(QuestBook.Quest quest, QuestSnapshot.Progress progress) {
        // The checks run in priority order: an available reward wins over claimed, which wins over
        // locked or pending objectives.
        if (progress.rewardAvailable()) return progress.teamWideRewards()
                ? "Claim team reward" : "Claim rewards";
        if (progress.claimed()) {
            return rewards(quest, progress).isEmpty() ? "Quest completed"
                    : progress.teamWideRewards() ? "Team reward claimed" : "Rewards claimed";
        }
        if (!progress.completed() && !progress.ready()) {
            return progress.unlocked() ? "Objectives pending" : "Quest locked";
        }
        // Here rewardAvailable and completed are both false, so rewards(quest, progress) would
        // return quest.rewards() anyway.
        if (!progress.completed() && quest.objectives().stream()
                .anyMatch(objective -> objective.consume())) {
            return quest.rewards().isEmpty() ? "Deliver & complete" : "Deliver & claim";
        }
        // For example, a completed, unclaimed quest with rewards gives "Claim rewards". A ready
        // quest that is not auto-complete and has no consumed objectives gives "Complete & claim".
        return rewards(quest, progress).isEmpty() ? "Complete quest"
                : progress.completed() || quest.autoComplete()
                ? "Claim rewards" : "Complete & claim";
    }
}
