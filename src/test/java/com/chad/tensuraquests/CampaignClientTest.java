/*
 * Drives the campaign's client hooks on an integrated client started by ChronicleGame.start with
 * Dist.CLIENT. A player opens the journal with /tquests, clicks through to a quest entry, and the
 * tests read the widget labels on the open screen. One test enters a trial from an entry action
 * and checks the journal closes and the player lands in CampaignTrials.REALM. Another strips
 * t_journal from the book and reloads to show the action disappears. The last counts the t_journal
 * read objective across a logout. Each test stores its Host in host so stop can shut the server
 * down afterwards.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.campaign.CampaignTrials;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The campaign's client hooks on the integrated client: the entry action, objective icons, tutorial hints. */
class CampaignClientTest {
    /**
     * Set by each test; stop reads it and skips shutdown while it or its server is null.
     */
    Host host;

    @AfterEach
    void stop() { if (host != null && host.server != null) host.stopServer(); }

    /** Opens the journal with /tquests and reads the quest's entry in the first chapter, clicking as the player does. */
    void readEntry(String title) {
        host.run("/tquests");
        // The three labels are clicked in order, with a tick after each so the next screen exists
        // before its widget is looked up; the middle label is the quest's button text, such as
        // "Wither Echo. . In progress".
        for (String label : List.of("Open chapter", title + ". . In progress", "Read entry")) {
            ClientGame.click(ClientGame.widget(label));
            host.tick(1);
        }
        ClientGame.frame();
    }

    /**
     * Keeps the getMessage text of each AbstractWidget child of the current screen, in child
     * order, and skips other children.
     */
    List<String> labels() { return ClientGame.screen().children().stream().filter(AbstractWidget.class::isInstance).map(child -> ((AbstractWidget) child).getMessage().getString()).toList(); }

    @Test
    void accordEntryActionEntersTheTrialAndClosesTheJournal() throws Exception {
        host = ChronicleGame.start(Dist.CLIENT, "Veldora");
        readEntry("Wither Echo");
        ClientGame.click(ClientGame.widget("Enter trial"));
        // The action closes the journal, so no screen is open afterwards.
        assertNull(ClientGame.screen());
        // assertSame holds only if the player's level is the very ServerLevel the server keeps for
        // the realm key.
        assertSame(host.server.getLevel(CampaignTrials.REALM), host.player.level());
        assertTrue(host.player.messages.stream().map(Component::getString).anyMatch(line -> line.startsWith("The Chronicle is reconstructing Wither Echo.")));
    }

    /** Only quests tagged accord get an action, and only while the book holds t_journal. */
    @Test
    void entryActionNeedsTheAccordTagAndTheJournalTutorial() throws Exception {
        host = ChronicleGame.start(Dist.CLIENT, "Ramiris");
        readEntry("Find the Key");
        // For Find the Key the labels from Track Quest to the end are only the three standard
        // buttons, so the entry shows no action button.
        assertEquals(List.of("Track Quest", "Quest Map", "Back"), labels().subList(labels().indexOf("Track Quest"), labels().size()));
        // Level 2 lets the player run /tquests reload.
        host.player.setPermissionLevel(2);
        // With (?s) the lazy .*? crosses newlines and stops at the first "]}," after t_journal's
        // id, removing that quest's object from the book text.
        TestGame.writeBook(host, ChronicleGame.BOOK.replaceFirst("(?s)\\{\"id\": \"t_journal\".*?]},", ""));
        assertTrue(host.run("/tquests reload").contains("chat: Tensura quest definitions reloaded."));
        readEntry("Wither Echo");
        // Wither Echo, which offered Enter trial in the first test, shows no action once t_journal
        // is gone.
        assertEquals(List.of("Track Quest", "Quest Map", "Back"), labels().subList(labels().indexOf("Track Quest"), labels().size()));
    }

    @Test
    void journalHintIsSentOncePerWorldAndAgainAfterALogout() throws Exception {
        host = ChronicleGame.start(Dist.CLIENT, "Shuna");
        host.run("/tquests");
        host.tick(30);
        // Thirty ticks after /tquests, the hint has counted as read once.
        assertEquals(1, ChronicleGame.count(host.player, "t_journal", "read"));
        host.tick(30);
        // Another thirty ticks in the same session leave the count at 1.
        assertEquals(1, ChronicleGame.count(host.player, "t_journal", "read"));
        // Leaving on the client and logging out on the server end the session; after a new login
        // and /tquests the count rises to 2.
        ClientGame.mc().leave();
        host.server.getPlayerList().logout(host.player);
        host.login("Shuna");
        host.run("/tquests");
        host.tick(30);
        assertEquals(2, ChronicleGame.count(host.player, "t_journal", "read"));
    }
}
