/*
 * Drives the /tquests trial, rematch, claim and leave commands and checks the chat replies, where
 * players end up, and quest counts. The boss helper finds the realm's only wither inside a wide
 * box; slay waits out its invulnerable ticks and kills it with one melee hit. Kill credit is read
 * only after one more tick. A party provider set on QuestAPI is cleared in AfterEach before the
 * server stops, so one test's provider does not reach the next.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.api.QuestAPI;
import com.chad.tensuraquests.campaign.CampaignTrials;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** /tquests trial and rematch: the arena, the boss, the party in the realm, and the kill that wins. */
class CampaignTrialsTest {
    /**
     * Exact chat lines with the "chat: " prefix that host.run puts on its replies; comparisons
     * against member.messages add the same prefix by hand.
     */
    static final String ENTERED = "chat: The Chronicle is reconstructing Wither Echo. Native creature mechanics remain active. Echo terrain and treasure containers cannot be harvested.";
    static final String WON = "chat: The Chronicle records your victory. Claim your completed quest in the journal.";
    static final String LOST = "chat: The trial ends without a victory. Your resources and normal death consequences remain real.";
    Host host;

    @AfterEach
    void stop() {
        // Cleared first so the provider is gone even if stopping the server throws.
        QuestAPI.setPartyProvider(null);
        if (host != null && host.server != null) host.stopServer();
    }

    /** The one wither of the trial arena. */
    WitherBoss boss() {
        // The box spans 100000 blocks each way horizontally and 1000 vertically; requiring exactly
        // one match also checks that a trial spawns a single wither.
        List<WitherBoss> found = realm().getEntitiesOfClass(WitherBoss.class, new AABB(-1e5, -1e3, -1e5, 1e5, 1e3, 1e5), wither -> true);
        assertEquals(1, found.size());
        return found.get(0);
    }

    ServerLevel realm() { return host.server.getLevel(CampaignTrials.REALM); }

    /** Waits out the wither's charge-up, then the player strikes it down with a melee hit. */
    void slay(ServerPlayer player) {
        WitherBoss wither = boss();
        // Ticks through whatever charge-up remains, since hitting the wither earlier would not
        // kill it.
        host.tick(wither.getInvulnerableTicks());
        // 1000 base damage is far above a vanilla wither's health, so one swing is enough, and the
        // assert below confirms it.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1000);
        player.attack(wither);
        assertFalse(wither.isAlive());
    }

    @Test
    void trialTakesThePartyToTheBossAndTheKillCreditsEveryPeer() throws Exception {
        host = ChronicleGame.start("Rimuru");
        ServerPlayer rimuru = host.player, milim = host.server.getPlayerList().login("Milim");
        // Returns every online player, so Rimuru and Milim form one party.
        QuestAPI.setPartyProvider(player -> host.server.getPlayerList().getPlayers());

        // contains rather than equals, because the command can reply with more than one line.
        assertTrue(host.run("/tquests trial b_wither").contains(ENTERED));
        WitherBoss wither = boss();
        // Arena cells lie 512 blocks apart from (1024, 1024), one row of 1000 cells after another.
        assertEquals(List.of(0.0, 0.0), List.of((wither.getX() - 1024.5) % 512, (wither.getZ() - 1024.5) % 512));
        for (ServerPlayer member : List.of(rimuru, milim)) {
            assertSame(realm(), member.level());
            // Compared against 32 squared, since distanceToSqr gives the squared distance.
            assertTrue(member.distanceToSqr(wither) < 32 * 32, member.position() + " far from " + wither.position());
            assertEquals(1, ChronicleGame.count(member, "b_wither", "enter"));
        }

        slay(rimuru);
        assertEquals(0, ChronicleGame.count(rimuru, "b_wither", "slay"), "kill credit waits for the next tick");
        host.tick(1);
        for (ServerPlayer member : List.of(rimuru, milim)) {
            // getLast is the most recent chat line each member received.
            assertEquals(WON, "chat: " + member.messages.getLast().getString());
            assertEquals(1, ChronicleGame.count(member, "b_wither", "slay"));
            assertSame(host.server.overworld(), member.level());
            // After the win both members are back in the overworld at exactly (0.5, 64, 0.5).
            assertEquals(List.of(0.5, 64.0, 0.5), List.of(member.getX(), member.getY(), member.getZ()));
        }
    }

    @Test
    void rematchCreditsTheContractWhichThenCoolsDown() throws Exception {
        host = ChronicleGame.start("Shion");
        // The rules map r_guardian to b_wither, so the rematch builds the same arena.
        assertTrue(host.run("/tquests rematch r_guardian").contains(ENTERED));
        slay(host.player);
        host.tick(1);
        assertEquals(1, ChronicleGame.count(host.player, "r_guardian", "won"));
        // r_guardian's echo objective and b_wither's slay share the target twom:boss/b_wither, so
        // the one kill counts for both quests.
        assertEquals(1, ChronicleGame.count(host.player, "b_wither", "slay"));
        host.run("/tquests claim r_guardian");
        // r_guardian is repeatable with a 24000-tick cooldown, so right after the claim the
        // rematch is refused.
        assertEquals(List.of("chat: This contract is cooling down. Check its journal countdown."), host.run("/tquests rematch r_guardian"));
    }

    /** A player who dies in a lost trial is sent back to where the trial began on respawning, not on a later login. */
    @Test
    void deathInATrialReturnsThePlayerOnRespawn() throws Exception {
        host = ChronicleGame.start("Gobta");
        // The trial starts away from (0.5, 64, 0.5), so the return point can be told apart from
        // other positions.
        host.player.teleportTo(host.server.overworld(), 40.5, 64, 40.5, 0, 0);
        assertTrue(host.run("/tquests trial b_wither").contains(ENTERED));
        host.player.hurt(ChronicleGame.damage(realm(), "generic", null), 1_000);
        // The loss message is only expected after these twenty ticks, not straight after the fatal
        // hit.
        host.tick(20);
        assertEquals(LOST, "chat: " + host.player.messages.getLast().getString());
        // The return happens on this respawn, not on the earlier death.
        host.server.getPlayerList().respawn(host.player);
        assertSame(host.server.overworld(), host.player.level());
        assertEquals(List.of(40.5, 64.0, 40.5), List.of(host.player.getX(), host.player.getY(), host.player.getZ()));
    }

    /** The missing realm, the gate checks in their order, the one-trial rule and the 60-second retry timer. */
    @Test
    void trialGateAndRetryTimer() throws Exception {
        // Started without the realm levels, so the first trial command reports the missing
        // dimension.
        host = ChronicleGame.prepare(Dist.DEDICATED_SERVER);
        host.startServer();
        host.login("Souei");
        assertEquals(List.of("chat: The Chronicle dimension is missing. Install the Unwritten Accord datapack and restart."), host.run("/tquests trial b_wither"));
        ChronicleGame.addRealm(host);
        host.player.setGameMode(GameType.CREATIVE);
        assertEquals(List.of("chat: Chronicle combat requires a living survival/adventure character."), host.run("/tquests trial b_wither"));
        host.player.setGameMode(GameType.SURVIVAL);
        assertEquals(List.of("chat: Unknown Chronicle boss quest: b_nobody"), host.run("/tquests trial b_nobody"));
        // b_gated depends on m_key, which the player has not completed.
        assertEquals(List.of("chat: Complete the displayed quest prerequisites before entering this trial."), host.run("/tquests trial b_gated"));

        assertTrue(host.run("/tquests trial b_wither").contains(ENTERED));
        assertEquals(List.of("chat: Leave or finish your current trial first."), host.run("/tquests trial b_wither"));
        // Leaving counts as a lost trial: same message, and the player is back in the overworld.
        assertEquals(List.of(LOST), host.run("/tquests leave"));
        assertSame(host.server.overworld(), host.player.level());
        String recovering = "chat: The Chronicle is recovering. Retry 60 active seconds after a failed trial.";
        assertEquals(List.of(recovering), host.run("/tquests trial b_wither"));
        // 1200 ticks are the 60 seconds; after 1197 of them the timer still reports recovering,
        // and the command after that enters.
        host.tick(1_200 - 3);
        assertEquals(List.of(recovering), host.run("/tquests trial b_wither"));
        assertTrue(host.run("/tquests trial b_wither").contains(ENTERED));
    }
}
