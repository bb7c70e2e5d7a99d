/*
 * Bundles what a quest view receives: the validated book, string-keyed progress entries, the
 * tracked value, the admin flag, a message, a revision number and an optional bulk claim receipt.
 * Shorter constructors on both records chain to the full ones and fill defaults for the newer
 * fields.
 */
package com.chad.tensuraquests.model;

import java.util.List;
import java.util.Map;

public record QuestSnapshot(QuestBook book, Map<String, Progress> progress,
        String tracked, boolean admin, String message, long revision,
        BulkClaimReceipt bulkReceipt) {
    /**
     * Snapshots without a bulk claim carry a null receipt.
     */
    public QuestSnapshot(QuestBook book, Map<String, Progress> progress,
            String tracked, boolean admin, String message, long revision) {
        this(book, progress, tracked, admin, message, revision, null);
    }

    /**
     * The three shorter constructors form a chain. The seven-argument form derives everCompleted,
     * and the eight-argument form sets claimRewards to null and rewardAvailable to false. The
     * ten-argument form then sets teamWideRewards to false.
     */
    public record Progress(Map<String, Long> counts, boolean completed, boolean claimed,
                           boolean ready, boolean unlocked, int repetition,
                           long cooldownRemaining, boolean everCompleted,
                           List<QuestBook.Reward> claimRewards,
                           boolean rewardAvailable, boolean teamWideRewards) {
        public Progress(Map<String, Long> counts, boolean completed, boolean claimed,
                        boolean ready, boolean unlocked, int repetition,
                        long cooldownRemaining, boolean everCompleted,
                        List<QuestBook.Reward> claimRewards, boolean rewardAvailable) {
            this(counts, completed, claimed, ready, unlocked, repetition,
                    cooldownRemaining, everCompleted, claimRewards, rewardAvailable, false);
        }

        public Progress(Map<String, Long> counts, boolean completed, boolean claimed,
                        boolean ready, boolean unlocked, int repetition,
                        long cooldownRemaining) {
            // everCompleted is true once the quest is completed or has repeated. For example,
            // completed=false with repetition=2 gives true, and false with 0 gives false.
            this(counts, completed, claimed, ready, unlocked, repetition,
                    cooldownRemaining, completed || repetition > 0);
        }

        public Progress(Map<String, Long> counts, boolean completed, boolean claimed,
                        boolean ready, boolean unlocked, int repetition,
                        long cooldownRemaining, boolean everCompleted) {
            this(counts, completed, claimed, ready, unlocked, repetition,
                    cooldownRemaining, everCompleted, null, false);
        }
    }
}
