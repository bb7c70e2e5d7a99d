/*
 * Converts a QuestLedger to and from gzip-compressed JSON with QuestBook's Gson, then repairs
 * decoded ledgers so later code finds the collections it expects. decode caps the inflated size at
 * 64 MiB and turns I/O failures into IllegalStateException.
 */
package com.chad.tensuraquests.server;

import com.chad.tensuraquests.model.QuestBook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class LedgerCodec {
    /** Upper bound on the decompressed progress JSON, in bytes. */
    private static final int MAX_BYTES = 64 * 1024 * 1024;

    private LedgerCodec() {}

    public static byte[] encode(QuestLedger ledger) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the gzip stream before toByteArray writes its trailer, and an IOException is
            // rethrown unchecked.
            try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
                out.write(QuestBook.GSON.toJson(ledger).getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException error) {
            throw new IllegalStateException("Cannot encode quest progress", error);
        }
    }

    public static QuestLedger decode(byte[] data) {
        try (GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(data))) {
            // The extra byte only tells an oversized payload apart from one exactly at the limit.
            byte[] bytes = input.readNBytes(MAX_BYTES + 1);
            if (bytes.length > MAX_BYTES) throw new IOException("Quest progress exceeds 64 MiB");
            return decodeJson(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException error) {
            throw new IllegalStateException("Cannot decode Tensura Quests progress; restore the world backup", error);
        }
    }

    public static QuestLedger decodeJson(String json) {
        QuestLedger ledger = QuestBook.GSON.fromJson(json, QuestLedger.class);
        // scopes and tracked are required, while the other collections may be absent and default
        // to empty.
        if (ledger == null || ledger.scopes == null || ledger.tracked == null)
            throw new IllegalStateException("Invalid Tensura Quests progress; restore the world backup");
        if (ledger.nonRepeatClaims == null) ledger.nonRepeatClaims = new java.util.HashMap<>();
        if (ledger.originReceipts == null) ledger.originReceipts = new java.util.HashMap<>();
        if (ledger.wideClaims == null) ledger.wideClaims = new java.util.HashMap<>();
        // Runs only once wideClaims is known to be non-null.
        ledger.normalizeWideClaims();
        if (ledger.retainedRewards == null) ledger.retainedRewards = new java.util.HashMap<>();
        if (ledger.nativeMigrations == null) ledger.nativeMigrations = new java.util.HashSet<>();
        ledger.scopes.forEach((id, scope) -> {
            // Scope ids come from the map keys, not from the scope's own JSON.
            scope.id = id;
            if (scope.claimants == null) scope.claimants = new java.util.HashMap<>();
            scope.quests.values().forEach(state -> {
                // A missing origin gets a random UUID, which differs on each decode until the
                // ledger is encoded again.
                if (state.rewardOrigin == null) state.rewardOrigin = UUID.randomUUID().toString();
            });
        });
        return ledger;
    }
}
