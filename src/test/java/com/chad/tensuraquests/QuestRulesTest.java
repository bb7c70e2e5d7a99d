/*
 * Checks, without a running game, the rules that the server jobs depend on: book validation and
 * defaults, the ledger that decides when a player is offered a reward generation, slot allocation
 * for consuming objectives, claim-batch receipts, the per-player request limiter, and the gzip
 * ledger codec. The JSON helpers build minimal books. Book wraps quests in chapters main and late,
 * quest puts one oak-log item objective in chapter main, and tests bend them with string replace.
 * Rejects compares the exact exception message, so any change to message wording breaks these
 * tests.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.model.BulkClaimReceipt;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.network.RequestLimiter;
import com.chad.tensuraquests.server.ItemAllocation;
import com.chad.tensuraquests.server.LedgerCodec;
import com.chad.tensuraquests.server.QuestClaimBatch;
import com.chad.tensuraquests.server.QuestLedger;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The rules the server jobs rest on, checked where they can break. */
class QuestRulesTest {
    /**
     * It has no count field, and the default of 1 is asserted at the end of the validation test.
     */
    static final String OBJECTIVE = "{\"id\": \"o\", \"type\": \"item\", \"target\": \"minecraft:oak_log\"}";

    /** A book with chapters main and late (late waits on main) and the given quests. */
    static String book(String... quests) {
        // Late lists main as a dependency. The cycle cases below rely on this.
        return "{\"schemaVersion\": 1, \"chapters\": [{\"id\": \"main\"}, {\"id\": \"late\", \"dependencies\": [\"main\"]}], \"quests\": ["
                + String.join(",", quests) + "]}";
    }

    /** A quest of chapter main with one item objective unless the extra fields replace it. */
    static String quest(String id, String extra) {
        // The extra fields follow the objectives after a comma. For example, quest("a", "") gives
        // {"id": "a", "chapter": "main", "objectives": [OBJECTIVE]}.
        return "{\"id\": \"" + id + "\", \"chapter\": \"main\", \"objectives\": [" + OBJECTIVE + "]" + (extra.isEmpty() ? "" : ", " + extra) + "}";
    }

    /**
     * Accepts any RuntimeException subclass and checks only its message.
     */
    static void rejects(String message, Executable action) {
        assertEquals(message, assertThrows(RuntimeException.class, action).getMessage());
    }

    static void rejectsBook(String message, String json) { rejects(message, () -> QuestBook.parse(json)); }

    @Test
    void bookValidationNamesTheBrokenRule() {
        // Builds c0 plus 256 copies of c, which makes 257 chapters, one over the limit. The count
        // rule must fire before any check on the repeated id c.
        String chapters = "{\"id\": \"c0\"}" + ", {\"id\": \"c\"}".repeat(256);
        rejectsBook("Unsupported schemaVersion: 2", "{\"schemaVersion\": 2, \"chapters\": [{\"id\": \"main\"}], \"quests\": []}");
        rejectsBook("Define between 1 and 256 chapters", "{\"schemaVersion\": 1, \"chapters\": [" + chapters + "], \"quests\": []}");
        rejectsBook("Invalid quest id: Big", book(quest("Big", "")));
        rejectsBook("Duplicate quest: a", book(quest("a", ""), quest("a", "")));
        rejectsBook("Unknown chapter for a: nowhere", book(quest("a", "").replace("\"main\"", "\"nowhere\"")));
        rejectsBook("Quest needs 1 to 64 objectives: a", book("{\"id\": \"a\", \"chapter\": \"main\", \"objectives\": []}"));
        String many = String.join(",", Collections.nCopies(65, OBJECTIVE));
        rejectsBook("Quest needs 1 to 64 objectives: a", book("{\"id\": \"a\", \"chapter\": \"main\", \"objectives\": [" + many + "]}"));
        rejectsBook("Duplicate objective o in a", book("{\"id\": \"a\", \"chapter\": \"main\", \"objectives\": [" + OBJECTIVE + "," + OBJECTIVE + "]}"));
        // 1000000001 is one above the upper end of the allowed range.
        rejectsBook("Objective count outside 1..1000000000", book(quest("a", "").replace("oak_log\"", "oak_log\", \"count\": 1000000001")));
        rejectsBook("Unknown objective type: bogus", book(quest("a", "").replace("\"item\"", "\"bogus\"")));
        // Consume on a craft objective is refused even though craft itself is a valid type.
        rejectsBook("Only item objectives can consume inventory", book(quest("a", "").replace("\"item\"", "\"craft\", \"consume\": true")));
        // An advancement target that starts with # is refused. Only an exact identifier is
        // accepted.
        rejectsBook("advancement requires an exact identifier", book(quest("a", "").replace("\"item\", \"target\": \"", "\"advancement\", \"target\": \"#")));
        rejectsBook("Expected namespace:path identifier: oak_log", book(quest("a", "").replace("minecraft:oak_log", "oak_log")));
        rejectsBook("Invalid repeat cooldown: a", book(quest("a", "\"repeatable\": true, \"cooldownTicks\": 3153600001")));
        // 4097 is one over the item limit, and the levels case below uses 10001, one over its
        // limit.
        rejectsBook("Item rewards are limited to 4096 items", book(quest("a", "\"rewards\": [{\"type\": \"item\", \"target\": \"minecraft:stone\", \"amount\": 4097}]")));
        rejectsBook("Level rewards are limited to 10000 levels", book(quest("a", "\"rewards\": [{\"type\": \"levels\", \"amount\": 10001}]")));
        // The escaped newline turns the target into two commands, which is refused.
        rejectsBook("A command reward needs one command", book(quest("a", "\"rewards\": [{\"type\": \"command\", \"target\": \"say a\\nsay b\"}]")));
        rejectsBook("Invalid reward type", book(quest("a", "\"rewards\": [{\"type\": \"money\"}]")));
        rejectsBook("Text exceeds 256 characters", book(quest("a", "\"title\": \"" + "t".repeat(257) + "\"")));
        rejectsBook("Unknown quest prerequisite: ghost", book(quest("a", "\"dependencies\": [\"ghost\"]")));
        rejectsBook("Quest prerequisite cycle", book(quest("a", "\"dependencies\": [\"b\"]"), quest("b", "\"dependencies\": [\"a\"]")));
        // Chapter late waits on every required quest of main, so a main quest waiting on a late quest is a cycle.
        rejectsBook("Quest prerequisite cycle", book(quest("a", "\"dependencies\": [\"b\"]"), quest("b", "").replace("\"main\"", "\"late\"")));
        // A is optional, so chapter late does not wait on it, and a may depend on late quest b
        // without forming a cycle. The asserted defaults are title from id, objective title from
        // type and target, count 1, radius 8.0 and icon minecraft:book.
        QuestBook.Quest normal = QuestBook.parse(book(quest("a", "\"optional\": true, \"dependencies\": [\"b\"]"), quest("b", "").replace("\"main\"", "\"late\""))).quest("a");
        assertEquals(List.of("a", "item minecraft:oak_log", "1", "8.0", "minecraft:book"), List.of(normal.title(), normal.objectives().getFirst().title(),
                String.valueOf(normal.objectives().getFirst().count()), String.valueOf(normal.objectives().getFirst().radius()), normal.icon().value()));
    }

    static QuestBook.Quest parsed(String extra) {
        // Extra is joined straight to the rewards field, so any non-empty extra must end in ", ",
        // as the repeat case does.
        return QuestBook.parse(book(quest("q", extra + "\"rewards\": [{\"type\": \"xp\", \"amount\": 5}]"))).quest("q");
    }

    /**
     * Asks for the next offer on the quest's current state and records it, so a repeated call sees
     * the earlier offer. Returns the generation number, or 0 when nothing is offered.
     */
    static int offered(QuestLedger ledger, QuestLedger.Scope scope, String player, QuestBook.Quest quest) {
        QuestLedger.ClaimOffer offer = ledger.nextOffer(scope, ledger.state(scope, quest), player, quest);
        if (offer == null) return 0;
        ledger.recordOffer(player, quest, offer, scope);
        return offer.generation().number();
    }

    @Test
    void ledgerPaysOncePerPlayerAndOncePerRepeat() {
        QuestLedger ledger = new QuestLedger();
        QuestLedger.Scope scope = ledger.scope("team:crew");
        QuestBook.Quest once = parsed("");
        QuestLedger.complete(ledger.state(scope, once), once, 0);
        // In team scope each player is paid once: a gets 1, a again gets 0, and b gets 1.
        assertEquals(List.of(1, 0, 1), List.of(offered(ledger, scope, "a", once), offered(ledger, scope, "a", once), offered(ledger, scope, "b", once)));
        QuestLedger.reset(ledger.state(scope, once));
        QuestLedger.complete(ledger.state(scope, once), once, 0);
        // Resetting and completing again does not pay a a second time, because the non-repeat
        // claim is still recorded.
        assertEquals(0, offered(ledger, scope, "a", once));
        ledger.resetNonRepeatClaims(scope, "q", List.of("a"));
        // Once a's claim on q is cleared, the next offer is generation 2.
        assertEquals(2, offered(ledger, scope, "a", once));

        QuestLedger.Scope own = ledger.scope("player:c");
        QuestBook.Quest repeat = parsed("\"repeatable\": true, \"cooldownTicks\": 100, ");
        QuestLedger.State state = ledger.state(own, repeat);
        QuestLedger.complete(state, repeat, 0);
        // Completed at tick 0 with a 100-tick cooldown, so 50 ticks remain at tick 50.
        assertEquals(50, QuestLedger.cooldown(state, repeat, 50));
        assertFalse(QuestLedger.refreshRepeat(state, repeat, 50));
        // At tick 100 the cooldown is over, and the refresh clears completed for the next round.
        assertTrue(QuestLedger.refreshRepeat(state, repeat, 100));
        assertFalse(state.completed);
        QuestLedger.complete(state, repeat, 100);
        // Two completions are pending for c, at ticks 0 and 100, so c gets generations 1 and 2,
        // then 0.
        assertEquals(List.of(1, 2, 0), List.of(offered(ledger, own, "c", repeat), offered(ledger, own, "c", repeat), offered(ledger, own, "c", repeat)));

        QuestBook.Quest shared = parsed("\"teamWideRewards\": true, ");
        QuestLedger.Scope team = ledger.scope("team:band");
        QuestLedger.complete(ledger.state(team, shared), shared, 0);
        // Team-wide rewards pay once for the whole team: d gets 1, and e gets 0.
        assertEquals(List.of(1, 0), List.of(offered(ledger, team, "d", shared), offered(ledger, team, "e", shared)));

        QuestBook.Quest bare = QuestBook.parse(book(quest("bare", ""))).quest("bare");
        QuestLedger.complete(ledger.state(own, bare), bare, 0);
        // A quest with no rewards produces no offer.
        assertEquals(0, offered(ledger, own, "c", bare));
    }

    @Test
    void itemAllocationReroutesSharedSlotsAndRejectsShortfalls() {
        // Objective 0 takes either slot, objective 1 only slot 0: slot 0 must go to objective 1.
        long[][] taken = ItemAllocation.reserve(new long[] {4, 4}, new long[] {4, 4}, new boolean[][] {{true, true}, {true, false}});
        assertEquals("[[0, 4], [4, 0]]", Arrays.deepToString(taken));
        // Needs 3 of slots holding 5 and 9, and all 3 come from slot 0.
        assertArrayEquals(new long[] {3, 0}, ItemAllocation.reserve(new long[] {5, 9}, new long[] {3}, new boolean[][] {{true, true}})[0]);
        // Two objectives need 2 each, 4 in total, but only 3 items exist.
        rejects("Your team's online inventory does not contain enough distinct items to submit every consuming objective",
                () -> ItemAllocation.reserve(new long[] {3}, new long[] {2, 2}, new boolean[][] {{true}, {true}}));
        rejects("Invalid inventory count", () -> ItemAllocation.reserve(new long[] {-1}, new long[] {1}, new boolean[][] {{true}}));
        // A matrix row of width 2 against a single slot is refused.
        rejects("Invalid consumption requirement", () -> ItemAllocation.reserve(new long[] {1}, new long[] {1}, new boolean[][] {{true, true}}));
    }

    @Test
    void claimBatchAcceptsOnlyPlannedRangesAndSumsTheRewards() {
        QuestBook.Reward pearls = new QuestBook.Reward("item", "minecraft:ender_pearl", 20, "Pearls", "");
        QuestBook.Reward xp = new QuestBook.Reward("xp", "", 5, "xp", "");
        // The batch accepts numbers 2 and 4 but not 1 or 5. It also refuses the same quest with
        // origin other and quest r.
        QuestLedger.Generation planned = new QuestLedger.Generation(2, List.of(pearls), 4, true, false, "origin");
        QuestClaimBatch batch = new QuestClaimBatch("player:a", 7L, Map.of("q", List.of(planned)), "request");
        assertEquals(List.of(false, true, true, false, false, false), List.of(
                batch.accepts("q", new QuestLedger.Generation(1, List.of(), 1, null, null, "origin")),
                batch.accepts("q", new QuestLedger.Generation(2, List.of(), 2, null, null, "origin")),
                batch.accepts("q", new QuestLedger.Generation(4, List.of(), 4, null, null, "origin")),
                batch.accepts("q", new QuestLedger.Generation(5, List.of(), 5, null, null, "origin")),
                batch.accepts("q", new QuestLedger.Generation(3, List.of(), 3, null, null, "other")),
                batch.accepts("r", new QuestLedger.Generation(3, List.of(), 3, null, null, "origin"))));
        // Two pearl claims: the first reports 4 dropped items, the second none.
        batch.collected(pearls, 4, false);
        batch.collected(pearls, 0, false);
        batch.collected(xp, 0, true);
        BulkClaimReceipt receipt = batch.receipt("done");
        // Pearls total 20 + 20 = 40 over 2 claims with 4 dropped. Xp totals 5 over 1 claim.
        assertEquals(List.of(new BulkClaimReceipt.RewardTotal("item", "minecraft:ender_pearl", "", "Pearls", 40, 2, 4),
                new BulkClaimReceipt.RewardTotal("xp", "", "", "xp", 5, 1, 0)), receipt.rewards());
        assertEquals(List.of("request", 4L, true, "done"), List.of(receipt.requestId(), receipt.droppedItems(), receipt.teamWideRewards(), receipt.message()));
    }

    @Test
    void requestLimiterAllowsABurstThenOneRequestEveryFourTicks() {
        RequestLimiter limiter = new RequestLimiter();
        UUID player = UUID.randomUUID();
        // Eight requests at the same tick pass, which is the burst.
        for (int i = 0; i < 8; i++) assertTrue(limiter.allow(player, 100));
        // The ninth at tick 100 and the one at 103 fail. Tick 104 refills one request, and only
        // one.
        assertEquals(List.of(false, false, true, false), List.of(limiter.allow(player, 100), limiter.allow(player, 103), limiter.allow(player, 104), limiter.allow(player, 104)));
        // From 104 to 113 is 9 ticks, which refills two requests, so the third fails.
        assertEquals(List.of(true, true, false), List.of(limiter.allow(player, 113), limiter.allow(player, 113), limiter.allow(player, 113)));
        // Each player has a separate bucket.
        assertTrue(limiter.allow(UUID.randomUUID(), 113));
        // A clock that goes back gives a full bucket again.
        for (int i = 0; i < 8; i++) assertTrue(limiter.allow(player, 0));
        assertFalse(limiter.allow(player, 0));
        // Remove drops the player's bucket, so the next request starts from a full one.
        limiter.remove(player);
        assertTrue(limiter.allow(player, 0));
    }

    /**
     * Compresses into memory so the decoder can be fed crafted payloads.
     */
    static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) { out.write(data); }
        return bytes.toByteArray();
    }

    static byte[] gzip(String json) throws Exception { return gzip(json.getBytes(StandardCharsets.UTF_8)); }

    @Test
    void ledgerCodecRoundTripsAndRejectsBrokenProgress() throws Exception {
        QuestLedger ledger = new QuestLedger();
        QuestBook.Quest quest = parsed("");
        QuestLedger.complete(ledger.state(ledger.scope("player:a"), quest), quest, 9);
        ledger.tracked.put("a", "q");
        // The round trip is compared through the GSON JSON of both ledgers.
        QuestLedger back = LedgerCodec.decode(LedgerCodec.encode(ledger));
        assertEquals(QuestBook.GSON.toJson(ledger), QuestBook.GSON.toJson(back));

        // Decoding resets the scope id to its map key and fills a null rewardOrigin.
        QuestLedger.Scope scope = LedgerCodec.decodeJson("{\"scopes\": {\"player:x\": {\"id\": \"wrong\", \"quests\": {\"q\": {\"rewardOrigin\": null}}}}, \"tracked\": {}}").scopes.get("player:x");
        assertEquals("player:x", scope.id);
        assertNotNull(scope.quests.get("q").rewardOrigin);

        String broken = "Cannot decode Tensura Quests progress; restore the world backup";
        rejects(broken, () -> LedgerCodec.decode("not gzip".getBytes(StandardCharsets.UTF_8)));
        // One byte over 64 MiB of spaces compresses small but decodes past the limit. The size
        // message comes back as the cause of the generic decode error.
        byte[] huge = new byte[64 * 1024 * 1024 + 1];
        Arrays.fill(huge, (byte) ' ');
        Throwable tooLarge = assertThrows(IllegalStateException.class, () -> LedgerCodec.decode(gzip(huge)));
        assertEquals(List.of(broken, "Quest progress exceeds 64 MiB"), List.of(tooLarge.getMessage(), tooLarge.getCause().getMessage()));
        String invalid = "Invalid Tensura Quests progress; restore the world backup";
        rejects(invalid, () -> LedgerCodec.decode(gzip("null")));
        // JSON null at the top level or for tracked gives the invalid-progress message, not the
        // decode message.
        rejects(invalid, () -> LedgerCodec.decode(gzip("{\"scopes\": {}, \"tracked\": null}")));
        // A wide-claims entry with these fields is refused with its own identity message.
        rejects("Invalid team-wide quest receipt identity",
                () -> LedgerCodec.decode(gzip("{\"scopes\": {}, \"tracked\": {}, \"wideClaims\": {\"o\": {\"q\": [{\"first\": 1, \"last\": 1}]}}}")));
    }
}
