/*
 * Drives the client's completion screen after a reward claim, both the single-quest form and the
 * bulk form opened by Claim all. The book's slime quest unlocks cave and village. journal() starts
 * a server for a newly named player, runs setup commands and opens the quest map. Tests then click
 * widgets, press keys, wait out the entrance and read the screen's text through
 * ClientGame.lettered. cave and village each carry the ten GIFTS rewards, so claiming either
 * overflows the eight reward cards and the bulk list's seven visible rows.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.client.QuestCompletionScreen;
import com.chad.tensuraquests.client.QuestLake;
import com.chad.tensuraquests.client.QuestScreen;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The completion screen the journal opens after a claim, and the bulk form after Claim all. */
class QuestCompletionTest {
    /** Ten xp rewards, each its own total: "Gift 1" +1 ... "Gift 10" +10. */
    static final String GIFTS = IntStream.rangeClosed(1, 10).mapToObj(i -> "{\"type\": \"xp\", \"target\": \"gift" + i + "\", \"amount\": " + i + ", \"title\": \"Gift " + i + "\"}").collect(Collectors.joining(", "));
    /**
     * Both %s slots receive GIFTS, so cave and village carry identical ten-reward lists. village
     * is optional and completes by itself once its check is done.
     */
    static final String BOOK = """
            {"schemaVersion": 1,
             "chapters": [{"id": "start", "title": "Beginnings"}],
             "quests": [
               {"id": "slime", "chapter": "start", "title": "A Slime in the Cave", "subtitle": "Storm dragon's seal",
                "objectives": [{"id": "meet", "type": "check"}],
                "rewards": [{"type": "xp", "amount": 20}, {"type": "item", "target": "minecraft:bread", "amount": 3}]},
               {"id": "cave", "chapter": "start", "title": "Leave the Cave", "dependencies": ["slime"], "x": 150,
                "objectives": [{"id": "go", "type": "check"}], "rewards": [%s]},
               {"id": "village", "chapter": "start", "title": "Goblin Village", "optional": true, "dependencies": ["slime"], "x": 150, "y": 80,
                "autoComplete": true, "objectives": [{"id": "go", "type": "check"}], "rewards": [%s]}]}
            """.formatted(GIFTS, GIFTS);

    /**
     * The prefix increment makes the first name Reader1, then Reader2, and so on across the class.
     */
    private static int players;

    /**
     * Starts the book with a player new to it (saved progress outlives the server in this
     * process), runs {@code commands} and opens the journal on the chapter's quest map.
     */
    static Host journal(String... commands) throws Exception {
        Host host = TestGame.host(Dist.CLIENT);
        TestGame.writeBook(host, BOOK);
        host.startServer();
        host.login("Reader" + ++players);
        for (String command : commands) host.run(command);
        host.run("/tquests");
        // The button is clicked only when it is shown, so the journal ends on the chapter's quest
        // map either way.
        if (ClientGame.has("Open chapter")) ClientGame.click(ClientGame.widget("Open chapter"));
        host.tick(1);
        return host;
    }

    /** Lets the screen's entrance play out (the eighth reward card finishes counting up at about 4 s). */
    static String settled() throws InterruptedException { Thread.sleep(4_200); return ClientGame.lettered(" | "); }

    /** Clicks a point of the completion screen's 960x540 canvas. */
    static void clickCanvas(float x, float y) {
        Screen screen = ClientGame.screen();
        // u is the larger scale at which the whole 960x540 canvas still fits, and the leftover
        // space is split evenly on both sides. On a 1200x540 screen, u = min(1.25, 1) = 1, so
        // canvas x 480 lands at (1200 − 960)/2 + 480 = 600.
        float u = Math.min(screen.width / 960f, screen.height / 540f);
        ClientGame.click((screen.width - 960 * u) / 2 + x * u, (screen.height - 540 * u) / 2 + y * u);
    }

    @AfterEach
    void stopServer() throws Exception { TestGame.host(Dist.CLIENT).stopServer(); }

    @Test
    void claimFromTheJournalOpensTheCompletionScreen() throws Exception {
        Host host = journal("/tquests check slime meet");
        ClientGame.click(ClientGame.widget("Complete & claim"));
        host.tick(1);
        assertInstanceOf(QuestCompletionScreen.class, ClientGame.screen());
        String shown = settled();
        assertTrue(shown.contains("CHAPTER I · BEGINNINGS | Quest Completed | A Slime in the Cave | Confirmed. | Quest complete. Rewards obtained. | “Storm dragon's seal” | REWARDS OBTAINED | XP | Experience | +20 | item.minecraft.bre… | ×3 | item.minecraft.bread | NEW"), shown);
        // cave and village both depend on slime, so claiming slime opens two entries: the first is
        // named and the other is summed up as "and 1 more".
        assertTrue(shown.contains("NEW ENTRIES OPEN | Leave the Cave | and 1 more · Goblin Village | CONTINUE"), shown);
        // Untitled rewards (QuestBook.parse titles them with their type) go by name: the stand-in game has no
        // vanilla lang file, so an item's name is its translation key.
        assertTrue(ClientGame.screen().getNarrationMessage().getString().contains("Rewards obtained: Experience, 20. item.minecraft.bread, 3."));
        // No quest_lake shader in this client: the water is the flat fallback, and the screen still draws.
        assertFalse(QuestLake.ready());
    }

    @Test
    void continueTheNewEntryPanelEnterSpaceAndEscapeReturnToTheJournal() throws Exception {
        journal();
        QuestScreen journal = (QuestScreen) ClientGame.screen();
        // The screen is built by hand from the client's copy of slime and its progress, so this
        // test needs no claim.
        var quest = QuestClient.state.book().quest("slime");
        var progress = QuestClient.state.progress().get("slime");
        // In the order the test's name gives: a click on Continue, a click on the new-entry panel,
        // then Enter, Space and Escape as GLFW key codes 257, 32 and 256.
        Runnable[] exits = {() -> clickCanvas(480, 476), () -> clickCanvas(480, 426), () -> ClientGame.key(257, 0), () -> ClientGame.key(32, 0), () -> ClientGame.key(256, 0)};
        for (Runnable exit : exits) {
            ClientGame.mc().setScreen(new QuestCompletionScreen(journal, quest, progress));
            // This click lands during the entrance and must be ignored; after the 1.3 s wait the
            // screen takes input.
            clickCanvas(480, 476);
            assertInstanceOf(QuestCompletionScreen.class, ClientGame.screen(), "clicks wait for the entrance");
            Thread.sleep(1_300);
            exit.run();
            assertInstanceOf(QuestScreen.class, ClientGame.screen());
        }
    }

    static void claimAll(Host host) {
        ClientGame.click(ClientGame.widgetStarting("Claim all ("));
        host.tick(5);
    }

    @Test
    void claimAllOpensTheBulkFormWithItsTotals() throws Exception {
        // slime is completed but left unclaimed, village completes by itself once checked, and
        // cave is never checked. Claim all then gathers slime's 20 XP and three bread together
        // with village's ten gifts.
        Host host = journal("/tquests check slime meet", "/tquests complete slime", "/tquests check village go");
        claimAll(host);
        assertInstanceOf(QuestCompletionScreen.class, ClientGame.screen());
        String shown = settled();
        assertTrue(shown.contains("CLAIM ALL FINISHED | Rewards Collected | "), shown);
        assertTrue(shown.contains("Experience | Experience points | +20 | item.minecraft.bread | item.minecraft.bread | ×3 | Gift 1 | Experience points | +1 | Gift 2 | Experience points | +2"), shown);
        ClientGame.key(256, 0);
        assertInstanceOf(QuestScreen.class, ClientGame.screen());
    }

    @Test
    void oneClaimShowsEightRewardCardsAndTheBulkListScrollsItsTotals() throws Exception {
        // slime's rewards are claimed by command, so cave is claimed from its own page and Claim
        // all later finds only village waiting.
        Host host = journal("/tquests check slime meet", "/tquests claim slime", "/tquests check cave go", "/tquests check village go");
        ClientGame.click(ClientGame.widgetStarting("Leave the Cave"));
        host.tick(1);
        ClientGame.click(ClientGame.widget("Complete & claim"));
        host.tick(1);
        String shown = settled();
        // Ten rewards: eight cards, the last counting +8, then a note for the other two.
        assertTrue(shown.contains("REWARDS OBTAINED | XP | Experience | +1 |") && shown.contains("| +8 | +2 more | CONTINUE"), shown);
        // split cuts the text at each "Experience", so the piece count minus one counts them: one
        // per card, eight cards.
        assertEquals(8, shown.split("Experience").length - 1, shown);
        // Enter returns to the journal, where Claim all then collects village's ten gifts.
        ClientGame.key(257, 0);
        claimAll(host);
        shown = settled();
        assertTrue(shown.contains("Gift 7 | Experience points | +7 | 1–7 of 10 reward types") && !shown.contains("Gift 8"), shown);
        // GLFW key 264 is Down, and it moves the list one row, bringing Gift 8 in and Gift 1 out.
        // The trailing space stops "Gift 10" from matching "Gift 1 ".
        ClientGame.key(264, 0);
        shown = ClientGame.lettered(" | ");
        assertTrue(shown.contains("Gift 8") && !shown.contains("Gift 1 "), shown);
        // GLFW key 269 is End, and it jumps to the last seven rows: 10 − 7 + 1 = 4, so Gift 4
        // through Gift 10.
        ClientGame.key(269, 0);
        shown = ClientGame.lettered(" | ");
        assertTrue(shown.contains("Gift 4 |") && shown.contains("Gift 10 | Experience points | +10") && !shown.contains("Gift 3 |"), shown);
    }
}
