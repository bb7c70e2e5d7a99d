/*
 * Token-bucket limiter keyed by player UUID: a player may send up to 8 requests at once, and one
 * token returns every 4 ticks.
 */
package com.chad.tensuraquests.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RequestLimiter {
    private static final int BURST = 8;
    private static final long REFILL_TICKS = 4L;

    private static final class Bucket {
        int tokens = BURST;
        long tick;

        Bucket(long tick) {
            this.tick = tick;
        }
    }

    private final Map<UUID, Bucket> buckets = new HashMap<>();

    public boolean allow(UUID player, long tick) {
        Bucket bucket = buckets.computeIfAbsent(player, ignored -> new Bucket(tick));
        // A clock that moved backwards, such as after a world change, resets the bucket to full.
        if (tick < bucket.tick) {
            bucket.tokens = BURST;
            bucket.tick = tick;
        }

        // Only whole intervals are credited and leftover ticks are kept: a bucket at tick 100 with
        // 0 tokens, asked at tick 110, gets 2 tokens and moves to tick 108.
        long refillIntervals = (tick - bucket.tick) / REFILL_TICKS;
        if (refillIntervals > 0L) {
            bucket.tokens = (int) Math.min(BURST, bucket.tokens + Math.min(refillIntervals, BURST));
            bucket.tick += refillIntervals * REFILL_TICKS;
        }
        if (bucket.tokens == 0) return false;
        bucket.tokens--;
        return true;
    }

    public void remove(UUID player) {
        buckets.remove(player);
    }

    public void clear() {
        buckets.clear();
    }
}
