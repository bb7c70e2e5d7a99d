/*
 * Walks the quest editor as a creative operator uses it: opening it from the journal, filling
 * quest and chapter pages, saving with the button or Ctrl-S, deleting, and leaving with unsaved
 * changes. Each test opens BOOK through EditorPlay.open and acts through its press, set and status
 * helpers. It then checks both the status line and the stored book, parsed again with
 * QuestBook.parse. QuestEditorRulesTest uses this same book.
 */
package com.chad.tensuraquests;

import static com.chad.tensuraquests.EditorPlay.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.client.QuestEditorScreen;
import com.chad.tensuraquests.client.QuestScreen;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.network.QuestNetwork;
import java.util.List;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The quest editor, opened from the journal by a creative operator with live edits enabled. */
class QuestEditorTest {
    /**
     * One quest in start needs four of any #minecraft:logs item for 20 xp; the second chapter,
     * trials, is empty.
     */
    static final String BOOK = """
            {"schemaVersion": 1,
             "chapters": [{"id": "start", "title": "Beginnings"}, {"id": "trials", "title": "Trials", "order": 1}],
             "quests": [{"id": "first_wood", "chapter": "start", "title": "First Wood", "tags": ["story"],
                         "objectives": [{"id": "logs", "type": "item", "target": "#minecraft:logs", "count": 4}],
                         "rewards": [{"type": "xp", "amount": 20}]}]}
            """;

    /**
     * Reads the quest back from the stored book text, not from the open form.
     */
    static QuestBook.Quest storedQuest(String id) throws Exception { return QuestBook.parse(stored()).quest(id); }

    @Test
    void editorOpensOnlyForCreativeOperators() throws Exception {
        Host host = open(BOOK);
        press("New chapter");
        // A new chapter form opens with the id new_chapter already filled in.
        assertTrue(status().contains("Create Chapter") && status().contains("Back General Connections Advanced new_chapter"), status());
        press("Back");
        press("Edit chapter");
        assertEquals("start", value(shown("Stable ID")));
        press("Back");
        editSelectedQuest();
        assertTrue(status().contains("Edit Quest"), status());
        assertEquals("First Wood", value(shown("Title")));
        // Switching to survival while the form is open takes edit rights away after one tick: the
        // notice appears, Back stays, and Save Quest and the Title field are gone.
        host.player.setGameMode(GameType.SURVIVAL);
        host.tick(1);
        assertTrue(status().contains("Only server owners and administrators can edit the quest book."), status());
        assertTrue(ClientGame.has("Back") && !ClientGame.has("Save Quest") && !ClientGame.has("Title"));
        press("Back");
        host.run("/tquests");
        assertInstanceOf(QuestScreen.class, ClientGame.screen());
        assertFalse(ClientGame.has("Edit quests") || ClientGame.has("New chapter") || ClientGame.has("Edit chapter"));
    }

    @Test
    void questPagesFillTheDraftAndSaveWritesTheBook() throws Exception {
        Host host = open(BOOK);
        long revision = QuestClient.state.revision();
        editSelectedQuest();
        set("Title", "Timber Trail");
        press("Objectives");
        press("+ Add");
        // The type button shows the current type. Pressing it at check and then at custom moves
        // the new objective on to item, the type it is saved with.
        press("check");
        press("custom");
        set("Target", "minecraft:oak_log");
        set("Required amount", "3");
        press("Disabled");
        // Previous steps back to the book's original logs objective and Remove deletes it, so the
        // saved list holds only the new objective.
        press("Previous");
        press("Remove");
        press("Rewards");
        press("+ Add");
        set("Item ID", "minecraft:diamond");
        set("Amount", "2");
        set("Item NBT", "{shiny:1b}");
        press("Previous");
        press("Remove");
        press("+ Add");
        // The new reward's type button moves it from item to xp. The saved xp reward keeps
        // minecraft:bread as its target, which this test never set.
        press("item");
        set("Amount", "5");
        press("Links / Layout");
        set("Tags", "story, early");
        // The Tags text "story, early" is saved as story and early. This Disabled press makes the
        // quest optional, as the saved flag shows.
        press("Disabled");
        press("Save Quest");
        host.tick(1);
        assertTrue(status().contains("Quest definitions saved"), status());
        assertTrue(QuestClient.state.revision() > revision);
        QuestBook.Quest saved = storedQuest("first_wood");
        assertEquals("Timber Trail", saved.title());
        assertEquals(List.of(new QuestBook.Objective("task", "item", "minecraft:oak_log", 3, "A new objective", true, 0, 64, 0, 16, "minecraft:overworld")), saved.objectives());
        assertEquals(List.of(new QuestBook.Reward("item", "minecraft:diamond", 2, "", "{shiny:1b}"), new QuestBook.Reward("xp", "minecraft:bread", 5, "", "")), saved.rewards());
        assertEquals(List.of("story", "early"), saved.tags());
        assertTrue(saved.optional());
    }

    @Test
    void chapterPagesAdvancedJsonAndCtrlSSave() throws Exception {
        Host host = open(BOOK);
        press("New chapter");
        set("Stable ID", "depths");
        set("Title", "Depths");
        press("Connections");
        set("Prerequisite IDs", "start");
        press("Advanced");
        String json = value(shown("Entry JSON"));
        assertTrue(json.contains("\"id\": \"depths\"") && json.contains("\"start\""), json);
        set("Entry JSON", json.replace("\"Depths\"", "\"Sealed Depths\""));
        press("Apply JSON to forms");
        assertTrue(status().contains("JSON applied to the forms."), status());
        assertEquals("Sealed Depths", value(shown("Title")));
        press("Advanced");
        set("Entry JSON", "{");
        // "{" is not valid JSON. Regenerating replaces it from the forms, which still hold the
        // applied title.
        press("Regenerate from forms");
        assertTrue(status().contains("JSON regenerated from the current form values."), status());
        assertTrue(value(shown("Entry JSON")).contains("\"Sealed Depths\""));
        ctrlS();
        host.tick(1);
        assertTrue(status().contains("Quest definitions saved"), status());
        QuestBook.Chapter saved = QuestBook.parse(stored()).chapter("depths");
        assertEquals("Sealed Depths", saved.title());
        assertEquals(List.of("start"), saved.dependencies());
    }

    @Test
    void clientRefusalsAreShownAndNothingIsSent() throws Exception {
        Host host = open(BOOK);
        String before = stored();
        int replies = host.player.payloads.size();
        editSelectedQuest();
        press("Objectives");
        set("Required amount", "0");
        press("Save Quest");
        assertTrue(status().contains("Objective amount must be a whole number of at least 1."), status());
        set("Required amount", "4");
        press("General");
        set("Description", "\u20ac".repeat(10_000));
        // In UTF-8 each € takes three bytes, so 10,000 of them make 30,000 bytes, over 28 KB
        // whether a KB means 1,000 or 1,024 bytes.
        ctrlS();
        assertTrue(status().contains("This entry exceeds the 28 KB save limit."), status());
        host.tick(1);
        // Neither refusal reached the server: no reply arrived and the stored book is unchanged.
        assertEquals(replies, host.player.payloads.size());
        assertEquals(before, stored());
    }

    @Test
    void serverRejectionIsShown() throws Exception {
        Host host = open(BOOK);
        editSelectedQuest();
        press("Rewards");
        press("+ Add");
        set("Item ID", "minecraft:no_such_item");
        // The client lets this id through. The server rejects it, and the stored rewards stay as
        // they were.
        press("Save Quest");
        host.tick(1);
        assertTrue(status().contains("Quest edit rejected: Unknown reward item in first_wood: minecraft:no_such_item"), status());
        assertEquals(List.of(new QuestBook.Reward("xp", "", 20, "xp", "")), storedQuest("first_wood").rewards());
    }

    @Test
    void unansweredSaveTimesOutAndHoldsInputMeanwhile() throws Exception {
        Host host = open(BOOK);
        editSelectedQuest();
        set("Title", "Lost Wood");
        // Requests over the server's per-player budget are dropped without a reply.
        for (int i = 0; i < 8; i++) QuestNetwork.request("open", "", "");
        ctrlS();
        // The request went out but no answer will come, so the editor stays in its saving state.
        assertTrue(status().contains("Saving and validating on the server..."), status());
        // Typing and Escape are both held back while saving, and the title below keeps "Lost Wood"
        // without the typed x.
        ClientGame.type("x");
        ClientGame.key(256, 0);
        assertInstanceOf(QuestEditorScreen.class, ClientGame.screen());
        assertTrue(status().contains("Wait for the server's save response before leaving."), status());
        // After 200 ticks the save is still waiting, and the next tick ends it, so the timeout
        // falls on the 201st tick.
        host.tick(200);
        assertTrue(status().contains("Saving"), status());
        host.tick(1);
        assertTrue(status().contains("No save response received. Reload the journal to check the server state before retrying."), status());
        assertEquals("Lost Wood", value(shown("Title")));
        assertEquals("First Wood", storedQuest("first_wood").title());
    }

    @Test
    void deleteAsksFirstAndAChapterInUseIsRefused() throws Exception {
        Host host = open(BOOK);
        press("Edit chapter");
        press("Delete");
        assertInstanceOf(ConfirmScreen.class, ClientGame.screen());
        assertTrue(status().contains("Delete this chapter?"), status());
        // This confirms the delete, and the server refuses it because first_wood is still in
        // start.
        press("Delete");
        host.tick(1);
        assertTrue(status().contains("Quest edit rejected: Move or delete every quest in this chapter first"), status());
        press("Back");
        editSelectedQuest();
        press("Delete");
        // Keep cancels the confirm and returns to the editor, with the quest still stored.
        press("Keep");
        assertInstanceOf(QuestEditorScreen.class, ClientGame.screen());
        assertTrue(QuestBook.parse(stored()).quest("first_wood") != null);
        // The first press asks and the second confirms; the editor then closes to the journal.
        press("Delete");
        press("Delete");
        host.tick(1);
        assertInstanceOf(QuestScreen.class, ClientGame.screen());
        assertEquals(List.of(), QuestBook.parse(stored()).quests());
    }

    @Test
    void leavingWithUnsavedEditsAsksFirst() throws Exception {
        open(BOOK);
        editSelectedQuest();
        // With no edits, Escape leaves at once.
        ClientGame.key(256, 0);
        assertInstanceOf(QuestScreen.class, ClientGame.screen());
        editSelectedQuest();
        set("Subtitle", "Where it begins");
        ClientGame.key(256, 0);
        assertTrue(status().contains("Discard unsaved changes?"), status());
        press("Keep editing");
        assertEquals("Where it begins", value(shown("Subtitle")));
        press("Back");
        // Discard leaves without saving, so the stored subtitle stays empty.
        press("Discard");
        assertInstanceOf(QuestScreen.class, ClientGame.screen());
        assertEquals("", storedQuest("first_wood").subtitle());
    }
}
