/*
 * Sends quest requests from the client side through QuestNetwork and PacketDistributor and reads
 * back what the server answers. The Host is built once with Dist.CLIENT and the LIVE_EDITS config
 * and kept in a static field; each test's start writes a new book, starts the server and logs in
 * Rimuru, and @AfterEach stops it again. send ticks, fires one request and uses replies to collect
 * the State payloads the player was sent meanwhile, unpacked by Host.snapshot, while
 * QuestClient.state shows what the client kept. The tests cover action dispatch, staged claim_all,
 * the request limiter, the snapshot size cap and live book edits.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.model.BulkClaimReceipt;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.chad.tensuraquests.network.QuestNetwork;
import com.chad.tensuraquests.server.QuestEngine;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/**
 * Quest requests sent by the stand-in client as the game sends them (QuestNetwork.request through
 * PacketDistributor and the payload codecs), answered by snapshots. config/tensura_quests-server.toml
 * turns live edits on before the mod is constructed. The world's saved data lives on across the
 * tests of this class, so each test's book has its own quest ids.
 */
class ServerNetworkTest {
    /**
     * One check objective whose id and target are both "done", spliced into quest bodies and
     * ticked with check and extra "done".
     */
    static final String CHECK = "\"objectives\": [{\"id\": \"done\", \"type\": \"check\", \"target\": \"done\"}]";
    /**
     * Static so the mod is built once; later starts reuse it and only restart the server.
     */
    private static Host host;

    static Host start(String book) throws Exception {
        // TestGame keeps one host per JVM as well, so the config given here counts only on the
        // first call.
        if (host == null) host = TestGame.host(Dist.CLIENT, TestGame.LIVE_EDITS);
        TestGame.writeBook(host, book);
        host.startServer();
        host.login("Rimuru");
        return host;
    }

    /** A book of one chapter "main" holding the given quests. */
    static String book(String... quests) {
        // Joins quest JSON with commas into the quests array; book(quest("a", CHECK)) gives one
        // quest "a" in chapter "main".
        return "{\"schemaVersion\": 1, \"chapters\": [{\"id\": \"main\"}], \"quests\": [" + String.join(",", quests) + "]}";
    }

    static String quest(String id, String rest) {
        // The title equals the id; rest must be JSON members without braces, such as CHECK.
        return "{\"id\": \"" + id + "\", \"chapter\": \"main\", \"title\": \"" + id + "\", " + rest + "}";
    }

    @AfterEach
    void stop() { if (host != null && host.server != null) host.stopServer(); }

    /**
     * Sends a request from the client, with the revision of its last snapshot, and returns the
     * snapshots that came back. Four ticks pass first, the time the request limiter gives back one request.
     */
    static List<QuestSnapshot> send(String action, String id, String extra) {
        host.tick(4);
        return replies(host.player, () -> QuestNetwork.request(action, id, extra));
    }

    static List<QuestSnapshot> replies(ServerPlayer player, Runnable action) {
        // Counted before the action so only payloads it caused are returned; each payload after
        // that point must be a State, or the cast throws.
        int before = player.payloads.size();
        action.run();
        List<QuestSnapshot> out = new ArrayList<>();
        for (var payload : player.payloads.subList(before, player.payloads.size())) out.add(Host.snapshot((QuestNetwork.State) payload));
        return out;
    }

    /**
     * Takes the last snapshot's message; an empty list throws, so this is used only where a reply
     * is expected.
     */
    static String message(List<QuestSnapshot> replies) { return replies.getLast().message(); }

    @Test
    void requestActionsReachTheEngine() throws Exception {
        start(book(quest("errand", CHECK + ", \"rewards\": [{\"type\": \"item\", \"target\": \"minecraft:bread\", \"amount\": 2}]"),
                quest("chore", CHECK)));
        // Opening returns exactly one snapshot, with no message.
        assertEquals(List.of(""), send("open", "", "").stream().map(QuestSnapshot::message).toList());
        // The answer to the check already carries the new count 1 for done on errand.
        assertEquals(Map.of("done", 1L), send("check", "errand", "done").getLast().progress().get("errand").counts());
        assertEquals("Quest rewards claimed: errand", message(send("claim", "errand", "")));
        // The two bread land in the first inventory slot.
        assertEquals("2 minecraft:bread", host.player.getInventory().getItem(0).toString());
        // Checked first so that chore can then be submitted.
        send("check", "chore", "done");
        assertEquals("Quest completed: chore", message(send("complete", "chore", "")));
        assertEquals("Quest tracked", message(send("track", "chore", "")));
        // QuestClient.state is updated as snapshots arrive, so tracking shows on the client side.
        assertEquals("chore", QuestClient.state.tracked());
        assertEquals("Only server administrators can reload quests.", message(send("reload", "", "")));
        host.player.setPermissionLevel(2);
        assertEquals("Quest definitions reloaded.", message(send("reload", "", "")));
        // An action the engine does not know still gets a snapshot with a message.
        assertEquals("Unknown quest action.", message(send("dance", "", "")));
        // The campaign extension takes its own actions, so nothing is reported back.
        assertEquals(List.of(), send("twom:tutorial", "intro", ""));
    }

    @Test
    void claimAllRunsOverTicksAndPaysEachRequestOnce() throws Exception {
        // 40 quests that complete themselves at 1 experience point and each pay 1 point back.
        String[] quests = new String[40];
        for (int i = 0; i < quests.length; i++)
            quests[i] = quest("hoard" + i, "\"autoComplete\": true, \"objectives\": [{\"id\": \"xp\", \"type\": \"xp\", \"count\": 1}], \"rewards\": [{\"type\": \"xp\", \"amount\": 1}]");
        start(book(quests));
        // 5 points meet every xp objective; 20 ticks let all 40 auto-complete before the claim.
        host.player.giveExperiencePoints(5);
        host.tick(20);
        String request = UUID.randomUUID().toString();
        // claim_all answers nothing at once; rewards are paid on later ticks under this request
        // id.
        assertEquals(List.of(), send("claim_all", request, ""));
        // After the request fewer than 40 points have been paid, so the work is spread over ticks.
        assertTrue(host.player.totalExperience < 5 + 40);
        assertNull(QuestClient.state.bulkReceipt());
        host.tick(2);
        BulkClaimReceipt receipt = QuestClient.state.bulkReceipt();
        // Two more ticks finish it: 40 claimed, 0 failed, and the receipt carries the request id.
        assertEquals(List.of(request, 40, 0), List.of(receipt.requestId(), receipt.claimed(), receipt.failed()));
        assertEquals("Claim all: Collected 40 reward sets.", QuestClient.state.message());
        assertEquals(5 + 40, host.player.totalExperience);
        // Repeating the same request id returns the stored result and pays nothing, as the total
        // stays at 45.
        assertEquals("Claim all: Collected 40 reward sets.", message(send("claim_all", request, "")));
        assertEquals(5 + 40, host.player.totalExperience);
    }

    @Test
    void requestsPastTheLimiterBudgetAreDropped() throws Exception {
        start(book(quest("idle", CHECK)));
        // Sent without ticking, so every request draws on the same budget.
        Runnable open = () -> QuestNetwork.request("open", "", "");
        int answered = 0;
        for (int i = 0; i < 9; i++) answered += replies(host.player, open).size();
        // Of 9 back-to-back requests 8 are answered, so the limiter holds at most 8.
        assertEquals(8, answered);
        host.tick(4);
        // Four ticks give back one request: one answer, then none.
        assertEquals(1, replies(host.player, open).size());
        assertEquals(0, replies(host.player, open).size());
    }

    @Test
    void snapshotsAreGzipJsonWithinTheCap() throws Exception {
        String[] quests = new String[125];
        // 125 descriptions of 32,768 characters make 4,096,000 characters, past the 4,000,000 JSON
        // cap before any other field, so no snapshot is sent although the repeated letter would
        // gzip small.
        for (int i = 0; i < quests.length; i++) quests[i] = quest("tome" + i, CHECK + ", \"description\": \"" + "a".repeat(32_768) + "\"");
        start(book(quests));
        assertEquals(List.of(), send("open", "", ""));
        // The oversized book is dropped by restarting with a one-quest book.
        host.stopServer();
        start(book(quest("slim", CHECK)));
        send("open", "", "");
        QuestNetwork.State state = (QuestNetwork.State) host.player.payloads.getLast();
        // 0x1f 0x8b are the gzip magic bytes, so the payload data is gzip.
        assertEquals(List.of((byte) 0x1f, (byte) 0x8b), List.of(state.data()[0], state.data()[1]));
        // The client reads at most 4,000,000 bytes of JSON: a snapshot padded to the cap is taken, one byte more is dropped.
        String json = QuestBook.GSON.toJson(QuestEngine.snapshot(host.player, "edge"));
        // Trailing spaces keep the JSON valid; at 4,000,001 characters the client drops it and
        // keeps the old empty message.
        PacketDistributor.sendToPlayer(host.player, new QuestNetwork.State(gzip(json + " ".repeat(4_000_001 - json.length())), false));
        assertEquals("", QuestClient.state.message());
        // At exactly 4,000,000 characters it is accepted.
        PacketDistributor.sendToPlayer(host.player, new QuestNetwork.State(gzip(json + " ".repeat(4_000_000 - json.length())), false));
        assertEquals("edge", QuestClient.state.message());
    }

    static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources writes the gzip trailer before the bytes are
        // taken; reading inside the block would give a truncated stream.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) { out.write(text.getBytes(StandardCharsets.UTF_8)); }
        return bytes.toByteArray();
    }

    @Test
    void liveEditsSaveTheBookForEveryPlayer() throws Exception {
        start(book(quest("seed", CHECK)));
        ServerPlayer other = host.server.getPlayerList().login("Milim");
        // Live edits need permission level 2 and creative mode as well as the config flag.
        host.player.setPermissionLevel(2);
        host.player.setGameMode(GameType.CREATIVE);
        assertTrue(send("open", "", "").getLast().admin());
        // Milim's payloads are recorded while Rimuru edits, showing that every logged-in player is
        // sent the saved book, not just the editor.
        List<QuestSnapshot> seen = replies(other, () -> assertEquals("Quest definitions saved", message(send("upsert_chapter", "", "{\"id\": \"lore\", \"title\": \"Lore\"}"))));
        assertEquals("Quest definitions saved", message(seen));
        // An empty id creates a quest, here "tale" in the new lore chapter.
        assertEquals("Quest definitions saved", message(send("upsert_quest", "", "{\"id\": \"tale\", \"chapter\": \"lore\", " + CHECK + "}")));
        // Passing "tale" as the id replaces that quest, here with a new title.
        send("upsert_quest", "tale", "{\"id\": \"tale\", \"chapter\": \"lore\", \"title\": \"Long Tale\", " + CHECK + "}");
        // The file on disk is parsed again to show the edit was written, and it equals the book
        // the client holds.
        QuestBook saved = QuestBook.parse(Files.readString(TestGame.book(host)));
        assertEquals("Long Tale", saved.quest("tale").title());
        assertEquals(saved, QuestClient.state.book());
        // The quest is deleted first, since a chapter that still holds quests cannot be deleted.
        send("delete_quest", "tale", "");
        assertEquals("Quest definitions saved", message(send("delete_chapter", "lore", "")));
        saved = QuestBook.parse(Files.readString(TestGame.book(host)));
        // After both deletes the file is back to its starting chapter and quest.
        assertEquals(List.of("main"), saved.chapters().stream().map(QuestBook.Chapter::id).toList());
        assertEquals(List.of("seed"), saved.quests().stream().map(QuestBook.Quest::id).toList());
    }

    @Test
    void liveEditsRejectStaleRevisionsMissingRightsAndInvalidEntries() throws Exception {
        start(book(quest("sprout", CHECK)));
        String chapter = "{\"id\": \"extra\"}";
        // Still at default rights and not creative, so the edit is refused although the config
        // enables live edits.
        assertEquals("Quest edit rejected: Live quest edits require enabled-live-edits=true, creative mode and server operator permission.",
                message(send("upsert_chapter", "", chapter)));
        host.player.setPermissionLevel(2);
        host.player.setGameMode(GameType.CREATIVE);
        long revision = send("open", "", "").getLast().revision();
        // Sent straight through PacketDistributor with a revision one behind the current one,
        // which the server rejects as stale.
        assertEquals("Quest edit rejected: Quest definitions changed while editing. Reopen the editor to reload the latest revision",
                message(replies(host.player, () -> PacketDistributor.sendToServer(new QuestNetwork.Request("upsert_chapter", "", chapter, revision - 1)))));
        // An unknown objective type is rejected before anything is saved.
        assertEquals("Quest edit rejected: Unknown objective type: bogus",
                message(send("upsert_quest", "", "{\"id\": \"weed\", \"chapter\": \"main\", \"objectives\": [{\"id\": \"o\", \"type\": \"bogus\"}]}")));
        // main still holds sprout, so it cannot be deleted.
        assertEquals("Quest edit rejected: Move or delete every quest in this chapter first", message(send("delete_chapter", "main", "")));
        // None of the rejected edits reached the file or the client's book.
        assertNull(QuestBook.parse(Files.readString(TestGame.book(host))).chapter("extra"));
        assertFalse(QuestClient.state.book().quests().stream().anyMatch(quest -> quest.id().equals("weed")));
    }
}
