package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        assertEquals("MAIN STORYSlime Trail◇ kill minecraft:sl…2/5", ClientGame.lettering());
        host.run("/tquests untrack");
        assertEquals(List.of(), ClientGame.frame());
    }
}
