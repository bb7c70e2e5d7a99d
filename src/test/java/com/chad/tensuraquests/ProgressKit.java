package com.chad.tensuraquests;

import com.chad.tensuraquests.model.QuestSnapshot;
import com.chad.tensuraquests.network.QuestNetwork;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

/** Small helpers shared by the progress and API tests: books, server start and what a player was sent. */
final class ProgressKit {
    private ProgressKit() {}

    /** A book with chapter "c" (and any extra chapters given as JSON) holding the given quests. */
    static String book(String extraChapters, String... quests) {
        return "{\"schemaVersion\": 1, \"chapters\": [{\"id\": \"c\"}" + extraChapters + "], \"quests\": ["
                + String.join(",", quests) + "]}";
    }

    /** A quest of chapter "c" with the given objectives (JSON objects) and extra fields (",..."). */
    static String quest(String id, String extra, String objectives) {
        return "{\"id\": \"" + id + "\", \"chapter\": \"c\", \"objectives\": [" + objectives + "]" + extra + "}";
    }

    static String objective(String id, String type, String target, int count) {
        return "{\"id\": \"" + id + "\", \"type\": \"" + type + "\", \"target\": \"" + target + "\", \"count\": " + count + "}";
    }

    /** Writes the book and starts the server on the test JVM's host, as the example does. */
    static Host start(String book) throws Exception {
        Host host = TestGame.host(Dist.DEDICATED_SERVER);
        TestGame.writeBook(host, book);
        host.startServer();
        return host;
    }

    static List<QuestSnapshot> snapshots(ServerPlayer player) {
        List<QuestSnapshot> out = new ArrayList<>();
        for (CustomPacketPayload payload : player.payloads)
            if (payload instanceof QuestNetwork.State state) out.add(Host.snapshot(state));
        return out;
    }

    static QuestSnapshot.Progress progress(ServerPlayer player, String quest) { return TestGame.latest(player).progress().get(quest); }

    static Map<String, Long> counts(ServerPlayer player, String quest) { return progress(player, quest).counts(); }

    /** The non-empty snapshot messages the player was sent, in order. */
    static List<String> messages(ServerPlayer player) {
        return snapshots(player).stream().map(QuestSnapshot::message).filter(message -> !message.isEmpty()).toList();
    }
}
