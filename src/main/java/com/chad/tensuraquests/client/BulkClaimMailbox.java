/*
 * Tracks a single claim-all request id and its matching receipt. begin issues or reuses an id,
 * receive accepts only a receipt carrying that id, and take hands it over once. pending is true
 * while a request is unanswered for under 60 seconds or a receipt waits untaken, and during that
 * time begin returns null.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.BulkClaimReceipt;

import java.util.UUID;
import java.util.function.LongSupplier;

/** Correlates a claim-all request with the receipt the server sends back. */
public final class BulkClaimMailbox {
    /**
     * Sixty seconds in nanoseconds, the unit of the default System::nanoTime clock.
     */
    private static final long TIMEOUT_NANOS = 60L * 1_000_000_000L;

    private final LongSupplier clock;
    private String pending;
    private long requestedAt;
    private BulkClaimReceipt received;

    public BulkClaimMailbox() { this(System::nanoTime); }

    public BulkClaimMailbox(LongSupplier clock) { this.clock = clock; }

    /** Reuses an unanswered request id once it has timed out, so retries stay idempotent. */
    public String begin() {
        if (pending()) return null;
        if (pending == null) pending = UUID.randomUUID().toString();
        requestedAt = clock.getAsLong();
        return pending;
    }

    public boolean pending() {
        return received != null || (pending != null && clock.getAsLong() - requestedAt < TIMEOUT_NANOS);
    }

    public void receive(BulkClaimReceipt candidate) {
        if (candidate != null && pending != null && pending.equals(candidate.requestId())) {
            received = candidate;
            // Clearing pending makes later receipts with the same id be ignored and gives the next
            // begin a fresh UUID.
            pending = null;
        }
    }

    public BulkClaimReceipt take() {
        var value = received;
        received = null;
        return value;
    }

    public void clear() {
        pending = null;
        received = null;
    }
}
