package com.chad.tensuraquests;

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
    void lowSpecShowsEveryPageAtOnce() throws Exception {
        Host host = ClientGame.start(JournalPlay.BOOK);
        assertTrue(QuestStyleSettings.reducedMotion());

        JournalPlay.pressJournalKey(host);
        host.tick(1);
        assertTrue(ClientGame.lettered("").contains("World of MonstersQUESTLINE"));
        JournalPlay.press(host, "Open chapter");
        assertTrue(ClientGame.lettered("").contains("First WoodMain Story · In progress"));
    }
}
