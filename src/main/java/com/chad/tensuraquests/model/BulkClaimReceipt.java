/*
 * Immutable result of one bulk reward claim: claimed and failed counts, dropped items and
 * per-reward totals. The compact constructor copies rewards, so later edits to the caller's list
 * don't show here.
 */
package com.chad.tensuraquests.model;

import java.util.List;

public record BulkClaimReceipt(String requestId, int claimed, int failed,
        boolean teamWideRewards, long droppedItems, List<RewardTotal> rewards, String message) {
    public BulkClaimReceipt {
        rewards = List.copyOf(rewards);
    }

    public record RewardTotal(String type, String target, String nbt, String title,
            long amount, long grants, long droppedItems) {
    }
}
