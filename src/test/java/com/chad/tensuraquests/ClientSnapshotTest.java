/*
 * Plays a client against the integrated server to show the journal following what the server
 * sends. The held snapshot equals the last State payload, and gathering logs flips the first quest
 * to ready. An operator in creative mode gets the editor button after asking for a fresh open.
 * Stopping the server then resets the client: no snapshot, revision -1, no pending bulk claim and
 * an empty unavailable-model set.
 */
package com.chad.tensuraquests;

import static com.chad.tensuraquests.ClientGame.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.client.QuestEntityModels;
import com.chad.tensuraquests.network.QuestNetwork;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Snapshots reach QuestClient.state, the open journal follows them, and logging out forgets them. */
class ClientSnapshotTest {
    @Test
    void theOpenJournalRebuildsOnNewProgressAndAdminRightsAndLogoutClearsTheClient() throws Exception {
        TestGame.host(Dist.CLIENT, TestGame.LIVE_EDITS);
        Host host = ClientGame.start(JournalPlay.BOOK);
        JournalPlay.openChapter(host, "CHAPTER I. Beginnings. Small slime");
        // Every payload the player received is cast to State, so any other payload type fails the
        // test here.
        List<QuestNetwork.State> sent = host.player.payloads.stream().map(QuestNetwork.State.class::cast).toList();
        assertEquals(Host.snapshot(sent.getLast()), QuestClient.state);
        assertEquals(QuestClient.state.revision(), QuestNetwork.revision.getAsLong());
        assertTrue(has("First Wood. . In progress"));

        host.player.getInventory().add(new ItemStack(Items.OAK_LOG, 4));
        // Four oak logs meet first_wood's count of 4 on #minecraft:logs; twenty ticks give the
        // server time to notice and resend.
        host.tick(20);
        assertTrue(has("First Wood. . Ready to complete"));
        assertTrue(has("Complete & claim"));

        assertFalse(has("Edit quests"));
        // An operator in creative mode, with live edits turned on in the config.
        host.player.setPermissionLevel(2);
        host.player.setGameMode(GameType.CREATIVE);
        QuestNetwork.request("open", "", "");
        host.tick(1);
        assertTrue(QuestClient.state.admin());
        assertTrue(has("Edit quests"));

        JournalPlay.openChapter(host, "CHAPTER II. Deep Forest. Among trees");
        JournalPlay.settle();
        // The one unavailable model is the forest chapter's arrow icon.
        assertEquals(1, QuestEntityModels.unavailable().size());
        host.player.setPermissionLevel(0);
        JournalPlay.admin(host, "/tquests force_complete Rimuru hunt");
        // force_complete on hunt leaves a reward to claim, so the Claim all button has work and
        // the bulk claim is still pending when the server stops.
        ClientGame.click(ClientGame.widgetStarting("Claim all ("));
        assertTrue(QuestClient.bulkPending());
        host.stopServer();
        assertNull(QuestClient.state);
        assertEquals(-1L, QuestNetwork.revision.getAsLong());
        assertFalse(QuestClient.bulkPending());
        assertTrue(QuestEntityModels.unavailable().isEmpty());
    }
}
