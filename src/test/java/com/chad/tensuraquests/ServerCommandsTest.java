/*
 * Checks the /tquests command tree end to end. Each test calls start, which takes the one Host
 * that TestGame keeps per JVM, writes BOOK to the quest file, starts the server so it loads that
 * file, and logs in the test's own player; stop then shuts the server down so the next start reads
 * the book again. Commands go through Host.run, whose returned lines read "journal:" for snapshot
 * messages and "chat:" for chat text. Effects are read back from inventories, dropped entities,
 * experience, the newest State payload via TestGame.latest and objective counts via
 * ProgressKit.counts.
 */
package com.chad.tensuraquests;

import static com.chad.tensuraquests.ProgressKit.counts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.network.QuestNetwork;
import com.mojang.brigadier.suggestion.Suggestion;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.StreamSupport;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/**
 * /tquests as players and the console run it on the stand-in server. The world's saved data lives
 * on across the tests of this class, so each test plays with its own player.
 */
class ServerCommandsTest {
    /** The tally objective is named after Rimuru's offline UUID, which the command reward fills in as {uuid}. */
    static final String RIMURU = UUID.nameUUIDFromBytes("OfflinePlayer:Rimuru".getBytes(StandardCharsets.UTF_8)).toString();
    /**
     * Four quests in one chapter, tagged gather, admin, gather and daily. The tally objective's id
     * is RIMURU, put in by formatted, so when Rimuru claims "logs" the command reward's {uuid}
     * matches that objective id and {amount} credits it by 7.
     */
    static final String BOOK = """
            {"schemaVersion": 1,
             "chapters": [{"id": "camp", "title": "Camp"}],
             "quests": [
               {"id": "logs", "chapter": "camp", "title": "Log Haul", "tags": ["gather"],
                "objectives": [{"id": "oak", "type": "item", "target": "minecraft:oak_log", "count": 3, "consume": true}],
                "rewards": [{"type": "item", "target": "minecraft:ender_pearl", "amount": 20}, {"type": "xp", "amount": 20},
                            {"type": "levels", "amount": 3},
                            {"type": "command", "target": "/tquests progress {player} tally {uuid} {amount}", "amount": 7}]},
               {"id": "tally", "chapter": "camp", "title": "Tally", "tags": ["admin"],
                "objectives": [{"id": "%s", "type": "custom", "target": "tally", "count": 100}]},
               {"id": "essence", "chapter": "camp", "title": "Essence", "tags": ["gather"],
                "objectives": [{"id": "sense", "type": "check", "target": "sense"}], "rewards": [{"type": "ep", "amount": 10}]},
               {"id": "chores", "chapter": "camp", "title": "Chores", "tags": ["daily"],
                "objectives": [{"id": "swept", "type": "check", "target": "floor"}]}]}
            """.formatted(RIMURU);

    /**
     * Set by start and read by stop; the Host object is the same in every test, and only the
     * running server and logged-in player change.
     */
    Host host;

    /**
     * The book is written before startServer because the server reads the quest file while
     * starting.
     */
    Host start(String player) throws Exception {
        host = TestGame.host(Dist.DEDICATED_SERVER);
        TestGame.writeBook(host, BOOK);
        host.startServer();
        host.login(player);
        return host;
    }

    /**
     * Guarded so that a test which never got a running server does not fail a second time here.
     */
    @AfterEach
    void stop() { if (host != null && host.server != null) host.stopServer(); }

    @Test
    void openSendsTheJournalWithTheOpenFlag() throws Exception {
        start("Shuna");
        // A bare /tquests acts as open: the caller gets one snapshot with an empty message and the
        // open flag set.
        assertEquals(List.of("journal:  (open)"), host.run("/tquests"));
        assertEquals(List.of("journal:  (open)"), host.run("/tquests open"));
        // Souei's payload count is taken first so the refused call can be shown to send him
        // nothing.
        ServerPlayer other = host.server.getPlayerList().login("Souei");
        int before = other.payloads.size();
        // At the default permission level, naming another player is refused, so no open snapshot
        // comes back and Souei's payload list keeps its length.
        assertFalse(host.run("/tquests open Souei").contains("journal:  (open)"));
        assertEquals(before, other.payloads.size());
        host.player.setPermissionLevel(2);
        // With level 2 the open snapshot goes to Souei instead, so the caller sees no lines.
        assertEquals(List.of(), host.run("/tquests open Souei"));
        assertTrue(((QuestNetwork.State) other.payloads.getLast()).open());
        // The server's own source has no player behind it, so the untargeted form fails with the
        // requirement message recorded in server.messages.
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "/tquests open");
        assertEquals("A player is required to run this command here", host.server.messages.getLast().getString());
    }

    @Test
    void listFiltersByTagReturnsTheCountAndSuggestsTags() throws Exception {
        start("Gobta");
        // Executed straight on the dispatcher so the command's int result, the number of quests
        // listed, can be checked.
        var dispatcher = host.server.getCommands().getDispatcher();
        CommandSourceStack source = host.player.createCommandSourceStack();
        assertEquals(2, dispatcher.execute("tquests list gather", source));
        // Quests are listed in book order, one chat message each, with their tags in brackets.
        assertEquals(List.of("logs — Log Haul [gather]", "essence — Essence [gather]"), host.player.messages.stream().map(Component::getString).toList());
        // A tag no quest carries lists nothing and returns 0.
        assertEquals(0, dispatcher.execute("tquests list nothing", source));
        // Suggestions hold each tag once (gather is on two quests but offered once) and come out
        // alphabetical.
        assertEquals(List.of("admin", "daily", "gather"), dispatcher.getCompletionSuggestions(dispatcher.parse("tquests list ", source)).join()
                .getList().stream().map(Suggestion::getText).toList());
    }

    @Test
    void claimConsumesAndPaysEveryRewardKind() throws Exception {
        start("Rimuru");
        ServerPlayer player = host.player;
        // Slot 0 holds exactly the three logs the objective consumes; stone in slots 1 to 35
        // leaves slot 0 as the only free slot once the logs are taken.
        player.getInventory().setItem(0, new ItemStack(Items.OAK_LOG, 3));
        for (int slot = 1; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Items.STONE));
        // The command reward's credit sends its own snapshot first.
        assertEquals(List.of("journal: ", "journal: Quest rewards claimed: Log Haul"), host.run("/tquests claim logs"));
        // Ender pearls stack to 16, so 16 of the 20 fit in the freed slot.
        assertEquals("16 minecraft:ender_pearl", player.getInventory().getItem(0).toString());
        // The 4 that do not fit are dropped into the world as one item entity.
        assertEquals(List.of("4 minecraft:ender_pearl"), StreamSupport.stream(player.level().getAllEntities().spliterator(), false)
                .filter(entity -> entity instanceof ItemEntity).map(entity -> ((ItemEntity) entity).getItem().toString()).toList());
        assertEquals(20, player.totalExperience);
        // The 20 points alone reach level 2 (7 points to level 1, 9 more to level 2, leaving 4 of
        // the 11 for level 3); the levels reward adds 3, giving 5.
        assertEquals(5, player.experienceLevel);
        assertEquals(Map.of(RIMURU, 7L), counts(player, "tally"));
        // Once the receipt is recorded a second claim is refused, so nothing is paid twice.
        assertEquals(List.of("journal: You have already claimed this quest's rewards"), host.run("/tquests claim logs"));
        // Without the Tensura mod the ep reward cannot be paid and the claim is refused.
        assertEquals(List.of("journal: Tensura EP reward requires the Tensura mod"), host.run("/tquests claim essence"));
        // The refused claim leaves essence not completed.
        assertFalse(TestGame.latest(player).progress().get("essence").completed());
    }

    @Test
    void completeTrackUntrackAndCheckAnswerInTheJournal() throws Exception {
        start("Ranga");
        // Submitting is refused while swept is still unchecked.
        assertEquals(List.of("journal: Complete every objective and prerequisite before submitting this quest"), host.run("/tquests complete chores"));
        // The oak objective is of item type, so it cannot be checked by hand.
        assertEquals(List.of("journal: Only checklist objectives accept manual checks"), host.run("/tquests check logs oak"));
        // A successful check answers with a snapshot whose message is empty.
        assertEquals(List.of("journal: "), host.run("/tquests check chores swept"));
        assertEquals(Map.of("swept", 1L), counts(host.player, "chores"));
        // With swept at 1 the same submission now succeeds.
        assertEquals(List.of("journal: Quest completed: Chores"), host.run("/tquests complete chores"));
        assertEquals(List.of("journal: Quest tracked"), host.run("/tquests track chores"));
        assertEquals("chores", TestGame.latest(host.player).tracked());
        // An id not in the book is refused by name.
        assertEquals(List.of("journal: Unknown quest: nope"), host.run("/tquests track nope"));
        assertEquals(List.of("journal: Quest tracking cleared"), host.run("/tquests untrack"));
        // Clearing leaves the tracked id as an empty string, not null.
        assertEquals("", TestGame.latest(host.player).tracked());
    }

    @Test
    void reloadNeedsPermissionAndKeepsTheOldBookOnABadFile() throws Exception {
        start("Benimaru");
        // Rewritten while the server runs, so the new title shows only after a reload succeeds.
        TestGame.writeBook(host, BOOK.replace("\"Chores\"", "\"Spring Cleaning\""));
        assertFalse(host.run("/tquests reload").contains("journal: Quest definitions reloaded"));
        host.player.setPermissionLevel(2);
        // An admin reload answers twice: a chat confirmation, then a journal snapshot.
        assertEquals(List.of("chat: Tensura quest definitions reloaded.", "journal: Quest definitions reloaded"), host.run("/tquests reload"));
        // A book with no chapters and no quests, which the reload rejects.
        TestGame.writeBook(host, "{\"schemaVersion\": 1, \"chapters\": [], \"quests\": []}");
        assertFalse(host.run("/tquests reload").contains("chat: Tensura quest definitions reloaded."));
        // The rejected file left the previous book loaded, so chores keeps the title from the
        // earlier reload.
        assertEquals(List.of("chat: chores — Spring Cleaning [daily]"), host.run("/tquests list daily"));
    }

    @Test
    void adminCommandsNeedPermissionTwo() throws Exception {
        start("Shion");
        ServerPlayer target = host.server.getPlayerList().login("Diablo");
        int sent = target.payloads.size();
        // Without permission none of the three commands yields a journal line, and Diablo receives
        // no payload.
        for (String command : List.of("/tquests progress Diablo chores swept 1", "/tquests force_complete Diablo chores", "/tquests reset Diablo all"))
            assertTrue(host.run(command).stream().noneMatch(line -> line.startsWith("journal")), command);
        assertEquals(sent, target.payloads.size());
        host.player.setPermissionLevel(2);
        host.run("/tquests progress Diablo chores swept 1");
        assertEquals(Map.of("swept", 1L), counts(target, "chores"));
        // Tally is marked done although its count of 100 was never reached, and Diablo's snapshot
        // names the administrator.
        host.run("/tquests force_complete Diablo tally");
        assertEquals("Quest completed by administrator: Tally", TestGame.latest(target).message());
        assertTrue(TestGame.latest(target).progress().get("tally").completed());
        // Scope all clears both completion and counts; chores drops to an empty map, not swept at
        // 0.
        assertEquals(List.of("chat: Quest progress and reward receipts reset for the selected progress scope."), host.run("/tquests reset Diablo all"));
        assertEquals("Quest progress reset by administrator", TestGame.latest(target).message());
        assertFalse(TestGame.latest(target).progress().get("tally").completed());
        assertEquals(Map.of(), counts(target, "chores"));
    }

    @Test
    void progressAndTrackingSurviveAServerRestart() throws Exception {
        start("Gabiru");
        host.run("/tquests track essence");
        host.stopServer();
        host.startServer();
        // Logging in again as Gabiru after the restart picks up the tracking saved in the first
        // run.
        host.login("Gabiru");
        // The check is this run's only ledger change, so only its setDirty gets it written to disk.
        host.run("/tquests check chores swept");
        host.stopServer();
        host.startServer();
        host.login("Gabiru");
        // After two restarts both the check and the tracking from the first run are still there.
        assertEquals(Map.of("swept", 1L), counts(host.player, "chores"));
        assertEquals("essence", TestGame.latest(host.player).tracked());
    }
}
