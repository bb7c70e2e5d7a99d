package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.client.QuestStyleSettings;
import org.junit.jupiter.api.Test;
import standin.Host;

/**
 * -Dtensura.ui.lowSpec=true turns on reduced motion: pages show at once, with no entrance,
 * transition or captured frame. A class of its own, since the property holds for the whole JVM.
 */
class LowSpecStyleTest {
    static { System.setProperty("tensura.ui.lowSpec", "true"); }

    @Test
    void lowSpecShowsEveryPageAtOnceAndTheAbsentGuiLibraryLeavesTheFallbacks() throws Exception {
        Host host = ClientGame.start(JournalPlay.BOOK);
        assertTrue(QuestStyleSettings.reducedMotion());
        assertFalse(QuestStyleSettings.highContrast());
        assertFalse(QuestStyleSettings.pixelFont());
        assertEquals(0xFF123456, QuestStyleSettings.color("GOLD", 0xFF123456));

        JournalPlay.pressJournalKey(host);
        host.tick(1);
        assertTrue(ClientGame.lettered("").contains("World of MonstersQUESTLINE"));
        JournalPlay.press(host, "Open chapter");
        assertTrue(ClientGame.lettered("").contains("First WoodMain Story · In progress"));
    }
}
