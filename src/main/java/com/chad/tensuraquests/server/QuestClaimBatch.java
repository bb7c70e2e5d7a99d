/*
 * Holds one bulk claim's state: the quest ids still to claim, the generation ranges each may
 * claim, and running totals that become a BulkClaimReceipt. Callers drain pending, test
 * generations with accepts, report each granted reward through collected, and count outcomes in
 * claimed and failed before calling receipt.
 */
package com.chad.tensuraquests.server;

import com.chad.tensuraquests.model.BulkClaimReceipt;
import com.chad.tensuraquests.model.QuestBook;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class QuestClaimBatch {
    final String requestId;
    final String scope;
    final long revision;
    /** Quest ids still to claim, in the order of the given limits. */
    final Deque<String> pending;
    private final Map<String, List<QuestLedger.Generation>> limits;
    private record RewardKey(String type, String target, String nbt) {}
    /**
     * Insertion order makes receipt list rewards in the order first collected, and rewards with
     * equal type, target and nbt share one total.
     */
    private final Map<RewardKey, BulkClaimReceipt.RewardTotal> rewards = new LinkedHashMap<>();
    private boolean teamWideRewards;
    private long droppedItems;
    int claimed;
    int failed;

    public QuestClaimBatch(String scope, long revision, Map<String, List<QuestLedger.Generation>> limits) {
        // Without a supplied id, each batch gets a fresh random request id.
        this(scope, revision, limits, UUID.randomUUID().toString());
    }
    public QuestClaimBatch(String scope, long revision, Map<String, List<QuestLedger.Generation>> limits, String requestId) {
        this.requestId = requestId;
        this.scope = scope;
        this.revision = revision;
        // Copying keeps later changes to the caller's data out of the batch. pending takes its
        // order from this LinkedHashMap, because Map.copyOf has no defined order.
        Map<String, List<QuestLedger.Generation>> copied = new LinkedHashMap<>();
        limits.forEach((id, generations) -> copied.put(id, List.copyOf(generations)));
        this.limits = Map.copyOf(copied);
        this.pending = new ArrayDeque<>(copied.keySet());
    }

    public void collected(QuestBook.Reward reward, int dropped, boolean teamReward) {
        RewardKey key = new RewardKey(reward.type(), reward.target(), reward.nbt());
        BulkClaimReceipt.RewardTotal old = rewards.get(key);
        // The first non-blank title is kept.
        String title = old == null || old.title().isBlank() ? reward.title() : old.title();
        // Uses addExact, so an overflow throws ArithmeticException; two grants of 16 give amount
        // 32 and grants 2.
        rewards.put(key, new BulkClaimReceipt.RewardTotal(reward.type(), reward.target(), reward.nbt(), title,
                Math.addExact(old == null ? 0L : old.amount(), reward.amount()),
                Math.addExact(old == null ? 0L : old.grants(), 1L),
                Math.addExact(old == null ? 0L : old.droppedItems(), dropped)));
        droppedItems = Math.addExact(droppedItems, dropped);
        // Once any reward is team-wide, the flag stays set.
        teamWideRewards |= teamReward;
    }
    public BulkClaimReceipt receipt(String message) {
        return new BulkClaimReceipt(requestId, claimed, failed, teamWideRewards, droppedItems,
                List.copyOf(rewards.values()), message);
    }

    /** Whether the generation lies within one of the ranges recorded for the quest with the same origin. */
    public boolean accepts(String questId, QuestLedger.Generation generation) {
        // Ranges are inclusive at both ends. A quest with no limits accepts nothing.
        return limits.getOrDefault(questId, List.of()).stream()
                .anyMatch(limit -> Objects.equals(limit.origin(), generation.origin())
                        && generation.number() >= limit.number() && generation.number() <= limit.lastNumber());
    }
}
