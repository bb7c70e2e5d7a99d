/*
 * Carries quest traffic over two custom payloads: clients send short action requests, and the
 * server answers with a gzip-compressed JSON snapshot of the player's quests. init registers both
 * handlers on the main thread and hooks logout and server stop to drop rate-limit state. Server
 * requests pass a per-player limiter and are then dispatched to QuestEngine or QuestExtensions.
 * Most failures come back to the player as a snapshot carrying a message. On the client, decoded
 * snapshots go to the replaceable receiver and opener hooks, and outgoing requests carry the
 * revision supplier's value.
 */
package com.chad.tensuraquests.network;

import com.chad.tensuraquests.TensuraQuests;
import com.chad.tensuraquests.api.QuestExtensions;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.chad.tensuraquests.server.QuestEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class QuestNetwork {
    /** Upper bound on the uncompressed snapshot JSON, in bytes. */
    private static final int MAX_SNAPSHOT = 4_000_000;
    /** Upper bound on the UTF-8 payload of an editor request, in bytes. */
    private static final int MAX_EDIT_BYTES = 28_000;
    /**
     * One limiter is shared by all players, with buckets keyed by UUID that live until logout or
     * server stop.
     */
    private static final RequestLimiter limiter = new RequestLimiter();

    /**
     * Client-side hooks do nothing until replaced: receiver gets each decoded snapshot, opener
     * runs when the packet asks to open, and revision is stamped on requests (-1 by default).
     */
    public static Consumer<QuestSnapshot> receiver = s -> {};
    public static Runnable opener = () -> {};
    public static LongSupplier revision = () -> -1L;

    private QuestNetwork() {}

    /**
     * Must be given the mod event bus so the payload registration listener runs.
     */
    public static void init(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) ->
                limiter.remove(event.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> limiter.clear());
        modBus.addListener((RegisterPayloadHandlersEvent event) -> {
            // Version "1" must match on both sides, and MAIN runs both handlers on the game
            // thread.
            PayloadRegistrar registrar = event.registrar("1").executesOn(HandlerThread.MAIN);
            registrar.playToServer(Request.TYPE, Request.CODEC, (packet, ctx) -> {
                if (!(ctx.player() instanceof ServerPlayer player)) return;
                // Overworld game time drives the token bucket, and a request over the limit is
                // dropped with no reply at all.
                if (!limiter.allow(player.getUUID(), player.server.overworld().getGameTime())) return;
                try {
                    switch (packet.action) {
                        case "open" -> sendSnapshot(player, QuestEngine.snapshot(player, ""));
                        case "claim" -> QuestEngine.claim(player, packet.id);
                        case "claim_all" -> QuestEngine.claimAll(player, packet.id);
                        case "complete" -> QuestEngine.complete(player, packet.id);
                        case "check" -> QuestEngine.check(player, packet.id, packet.extra);
                        case "track" -> QuestEngine.track(player, packet.id);
                        case "upsert_chapter", "upsert_quest", "delete_chapter", "delete_quest" ->
                                QuestEngine.edit(player, packet.action, packet.id, packet.extra, packet.revision);
                        // Requires permission level 2, and the snapshot sent after reload carries
                        // a confirmation message.
                        case "reload" -> { if (!player.hasPermissions(2)) throw new IllegalArgumentException("Only server administrators can reload quests."); QuestEngine.reload(player.server); sendSnapshot(player, QuestEngine.snapshot(player, "Quest definitions reloaded.")); }
                        // Unrecognised actions are offered to QuestExtensions, and a false return
                        // is reported like any other rejection.
                        default -> { if (!QuestExtensions.request(player, packet.action, packet.id, packet.extra)) throw new IllegalArgumentException("Unknown quest action."); }
                    }
                } catch (IllegalArgumentException | IllegalStateException error) {
                    sendSnapshot(player, QuestEngine.snapshot(player, error.getMessage()));
                } catch (Exception error) {
                    TensuraQuests.LOG.error("Quest request failed for {} ({})", player.getUUID(), packet.action, error);
                    sendSnapshot(player, QuestEngine.snapshot(player, "Quest action failed. Check the server log."));
                }
            });
            registrar.playToClient(State.TYPE, State.CODEC, (packet, ctx) -> {
                try {
                    byte[] bytes;
                    // Reads at most one byte past the cap, so an oversized stream is detected
                    // without inflating all of it.
                    try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(packet.data))) { bytes = in.readNBytes(MAX_SNAPSHOT + 1); }
                    if (bytes.length > MAX_SNAPSHOT) throw new IOException("Quest snapshot is too large");
                    QuestSnapshot snapshot = QuestBook.GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), QuestSnapshot.class);
                    receiver.accept(snapshot);
                    if (packet.open) opener.run();
                } catch (Exception error) { TensuraQuests.LOG.error("Unable to read quest journal update", error); }
            });
        });
    }

    /**
     * Runs on the client, where a null id or extra is sent as an empty string. The byte check
     * matches the server codec's read limit, so an oversized edit fails here with a readable
     * message; 10,000 three-byte characters make 30,000 bytes and are refused.
     */
    public static void request(String action, String id, String extra) {
        String payload = extra == null ? "" : extra;
        if (payload.getBytes(StandardCharsets.UTF_8).length > MAX_EDIT_BYTES)
            throw new IllegalArgumentException("This quest exceeds the editor packet size (28 KB). Shorten its text or split its objectives.");
        PacketDistributor.sendToServer(
                new Request(action, id == null ? "" : id, payload, revision.getAsLong()));
    }

    /**
     * sendSnapshot refreshes the client without opening the screen, while open sends a
     * message-free snapshot with the open flag set.
     */
    public static void sendSnapshot(ServerPlayer player, QuestSnapshot snapshot) { send(player, snapshot, false); }
    public static void open(ServerPlayer player) { send(player, QuestEngine.snapshot(player, ""), true); }

    /**
     * Checks the uncompressed size against the same cap the client enforces before gzipping; on
     * IOException the failure is logged and the player gets no update.
     */
    private static void send(ServerPlayer player, QuestSnapshot snapshot, boolean open) {
        try {
            byte[] json = QuestBook.GSON.toJson(snapshot).getBytes(StandardCharsets.UTF_8);
            if (json.length > MAX_SNAPSHOT) throw new IOException("Quest snapshot exceeds 4 MB");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(bytes)) { out.write(json); }
            PacketDistributor.sendToPlayer(player, new State(bytes.toByteArray(), open));
        } catch (IOException error) {
            TensuraQuests.LOG.error("Could not synchronize quests for {}", player.getUUID(), error);
        }
    }

    public record Request(String action, String id, String extra, long revision) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Request> TYPE = new CustomPacketPayload.Type<>(TensuraQuests.id("request"));
        /**
         * Writer and reader must keep the same field order. action is capped at 32 characters and
         * id at 256, and extra travels as UTF-8 bytes limited to MAX_EDIT_BYTES on read.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.ofMember((request, buffer) -> {
            buffer.writeUtf(request.action, 32);
            buffer.writeUtf(request.id, 256);
            buffer.writeByteArray(request.extra.getBytes(StandardCharsets.UTF_8));
            buffer.writeLong(request.revision);
        }, buffer -> new Request(buffer.readUtf(32), buffer.readUtf(256),
                new String(buffer.readByteArray(MAX_EDIT_BYTES), StandardCharsets.UTF_8), buffer.readLong()));
        public CustomPacketPayload.Type<Request> type() { return TYPE; }
    }

    public record State(byte[] data, boolean open) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<State> TYPE = new CustomPacketPayload.Type<>(TensuraQuests.id("state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.ofMember((packet, buffer) -> {
            buffer.writeByteArray(packet.data);
            buffer.writeBoolean(packet.open);
        }, buffer -> new State(buffer.readByteArray(MAX_SNAPSHOT), buffer.readBoolean()));
        public CustomPacketPayload.Type<State> type() { return TYPE; }
    }
}
