package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.chad.tensuraquests.client.QuestHud;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The HUD shows the tracked quest over the game, drawn on RenderGuiEvent.Post. */
class QuestHudTest {
    @Test
    void theTrackedQuestShowsWithItsObjectiveCountsAndNothingShowsWithoutOne() throws Exception {
        Host host = ClientGame.start(JournalPlay.BOOK);
        JournalPlay.admin(host, "/tquests progress Rimuru slime_trail slimes 2");
        host.run("/tquests track slime_trail");
        assertEquals("MAIN STORYSlime Trail◇ kill minecraft:sl…2/5", ClientGame.lettered(""));
        // No HUD mod here: the panel places itself at the left, centred on the 427 x 240 GUI.
        assertArrayEquals(new int[] {12, 85, 142, 70}, QuestHud.overlayBounds());
        host.run("/tquests untrack");
        assertEquals(List.of(), ClientGame.frame());
        assertNull(QuestHud.overlayBounds());
    }
}
