/*
 * Checks the editor's refusals, each met by filling a form field and saving. It covers client-side
 * parsing of numbers and text, id and type checks against the loaded book, the Advanced JSON page,
 * and entries that changed on the server during the edit. Most checks go through refused, which
 * snapshots the stored book and the player's payload count, saves, and expects the status message
 * with both snapshots unchanged.
 */
package com.chad.tensuraquests;

import static com.chad.tensuraquests.EditorPlay.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.client.QuestEditorScreen;
import com.chad.tensuraquests.model.QuestBook;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The editor's draft parsing, validation messages and stale-entry checks, met through its forms. */
class QuestEditorRulesTest {
    /**
     * The book has chapter start holding first_wood, plus a second chapter trials.
     */
    static final String BOOK = QuestEditorTest.BOOK;

    /** Saves and expects the status to show {@code message}, with nothing sent to the server. */
    static void refused(Host host, Runnable save, String message) throws Exception {
        String book = stored();
        // If the count is unchanged after the tick, no reply came back for the save.
        int replies = host.player.payloads.size();
        save.run();
        host.tick(1);
        assertTrue(status().contains(message), status());
        assertEquals(replies, host.player.payloads.size());
        assertEquals(book, stored());
    }

    /**
     * Quest forms save with the Save Quest button; chapter checks pass their own action.
     */
    static void refused(Host host, String message) throws Exception { refused(host, () -> press("Save Quest"), message); }

    @Test
    void formValuesAreParsedNamingTheFieldThatFails() throws Exception {
        Host host = open(BOOK);
        editSelectedQuest();
        set("Title", "  ");
        // A title made only of spaces counts as empty.
        refused(host, "Quest title cannot be empty.");
        set("Title", "First Wood");
        press("Objectives");
        set("Required amount", "four");
        refused(host, "Objective amount must be a whole number of at least 1.");
        set("Required amount", "4");
        press("Rewards");
        set("Amount", "3000000000");
        // 3,000,000,000 is beyond 2,147,483,647, the largest Java int, and is refused as too
        // large.
        refused(host, "Reward amount is too large.");
        set("Amount", "20");
        press("Links / Layout");
        set("Horizontal (X)", "NaN");
        refused(host, "Horizontal position must be a finite number.");
        set("Horizontal (X)", "0");
        press("Disabled");
        press("Disabled");
        press("Disabled");
        set("Cooldown (ticks)", "-1");
        refused(host, "Repeat cooldown must be a whole number of at least 0.");
        press("Back");
        press("Discard");
        gallery();
        press("Edit chapter");
        set("Chapter order", "2147483648");
        // 2147483648 is exactly one past Integer.MAX_VALUE.
        refused(host, () -> press("Save Chapter"), "Chapter order is too large.");
    }

    @Test
    void idsAndTypesAreCheckedAgainstTheBook() throws Exception {
        Host host = open(BOOK);
        openChapter("CHAPTER II");
        press("Edit quests");
        assertTrue(status().contains("Create Quest"), status());
        set("Stable ID", "First Wood");
        refused(host, "Invalid quest id: First Wood");
        set("Stable ID", "first_wood");
        // first_wood is well formed but already taken, so it fails with a different message.
        refused(host, "A quest with ID first_wood already exists.");
        press("Back");
        press("Discard");
        openChapter("CHAPTER I.");
        press("Edit quests");
        press("Objectives");
        press("Disabled");
        // Leaving the item type drops consume, which only item objectives may have.
        press("item");
        set("Target", "minecraft:oak_planks");
        press("Save Quest");
        host.tick(1);
        assertTrue(status().contains("Quest definitions saved"), status());
        QuestBook.Objective saved = QuestBook.parse(stored()).quest("first_wood").objectives().getFirst();
        // The type button labelled item moved the objective on to craft, and the saved entry has
        // consume off.
        assertEquals("craft", saved.type());
        assertTrue(!saved.consume());
    }

    @Test
    void advancedJsonAppliesAndRegeneratesOneEntry() throws Exception {
        Host host = open(BOOK);
        editSelectedQuest();
        press("Advanced");
        String json = value(shown("Entry JSON"));
        set("Entry JSON", json.replace("\"first_wood\"", "\"second_wood\""));
        press("Apply JSON to forms");
        // Saved ids stay fixed, so changing the id in the JSON is refused rather than applied as a
        // rename.
        assertTrue(status().contains("Existing IDs cannot be renamed. Create a new entry with the new ID instead."), status());
        set("Entry JSON", "");
        press("Apply JSON to forms");
        assertTrue(status().contains("JSON must contain a quest object."), status());
        set("Entry JSON", json.replace("\"item\"", "\"smelt\""));
        press("Apply JSON to forms");
        assertTrue(status().contains("Unknown objective type: smelt"), status());
        // The JSON box still holds edits that failed to apply, and saving is blocked while it
        // does.
        refused(host, "Apply the edited JSON to the forms before saving.");
        press("Objectives");
        set("Required amount", "x");
        press("Advanced");
        // Opening Advanced tries to build JSON from the forms, and reports the bad amount instead.
        assertTrue(status().contains("Fix invalid form values before generating JSON: Objective amount must be a whole number of at least 1."), status());
        press("Regenerate from forms");
        assertTrue(status().contains("Objective amount must be a whole number of at least 1."), status());
        press("Objectives");
        set("Required amount", "12");
        press("Advanced");
        assertTrue(value(shown("Entry JSON")).contains("\"count\": 12"), value(shown("Entry JSON")));
    }

    @Test
    void staleEntriesAndRevisionsAreRefused() throws Exception {
        Host host = open(BOOK);
        editSelectedQuest();
        // The book is rewritten and reloaded while the entry is open, so the editor's copy of
        // first_wood no longer matches the server's.
        TestGame.writeBook(host, BOOK.replace("First Wood", "Old Wood"));
        host.run("/tquests reload");
        String stale = "This entry changed on the server while you edited it. Choose Reload entry before saving or deleting.";
        refused(host, stale);
        refused(host, () -> press("Delete"), stale);
        assertInstanceOf(QuestEditorScreen.class, ClientGame.screen());
        press("Reload entry");
        assertTrue(status().contains("Latest server definition loaded."), status());
        assertEquals("Old Wood", value(shown("Title")));
        // A save counts only when the stored entry equals the one sent: another change landing
        // before the reply is read leaves the form unsaved.
        set("Title", "Saved Wood");
        press("Save Quest");
        TestGame.writeBook(host, BOOK.replace("First Wood", "Other Wood"));
        // The reload runs straight through the server's command dispatcher with no tick between
        // the save and the reload, so the save's reply is read only after the entry has changed
        // again.
        host.server.getCommands().performPrefixedCommand(host.player.createCommandSourceStack(), "/tquests reload");
        host.tick(1);
        assertTrue(status().contains("Unsaved · Quest definitions reloaded"), status());
    }
}
