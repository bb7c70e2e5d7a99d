/*
 * Tests the QuestAPI hooks that let other mods decide whose progress a player shares, on a server
 * running a three-quest book. Providers are set through static QuestAPI setters. start() installs
 * a team provider backed by the teams map, join() edits that map and then reports the membership
 * change, and providersBack clears every provider after each test. Progress is read back per
 * player, so a shared scope shows up as one player's credit completing another player's quest.
 */
package com.chad.tensuraquests;

import static com.chad.tensuraquests.ProgressKit.book;
import static com.chad.tensuraquests.ProgressKit.counts;
import static com.chad.tensuraquests.ProgressKit.messages;
import static com.chad.tensuraquests.ProgressKit.objective;
import static com.chad.tensuraquests.ProgressKit.progress;
import static com.chad.tensuraquests.ProgressKit.quest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.api.QuestAPI;
import com.chad.tensuraquests.api.QuestJoinAssessment;
import com.chad.tensuraquests.server.QuestEngine;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Other mods' team and party providers and the team calls of QuestAPI, on a running server. */
class QuestApiTest {
    /**
     * hunt and other each finish on one custom credit and complete themselves. tally opens only
     * after hunt and needs three zombie kills, so a credit can leave it partly done.
     */
    static final String BOOK = book("",
            quest("hunt", ", \"autoComplete\": true", objective("prey", "custom", "mypack:hunt", 1)),
            quest("other", ", \"autoComplete\": true", objective("deed", "custom", "mypack:other", 1)),
            quest("tally", ", \"dependencies\": [\"hunt\"]", objective("kills", "kill", "minecraft:zombie", 3)));
    /** The team each player is in, as another mod's team provider reports it. */
    final Map<UUID, String> teams = new HashMap<>();

    /**
     * Providers sit in static QuestAPI state, so a provider left set here would keep deciding
     * scopes in the next test.
     */
    @AfterEach
    void providersBack() {
        QuestAPI.setTeamProvider(null);
        QuestAPI.setNativeTeamProvider(null);
        QuestAPI.setPartyProvider(null);
    }

    Host start() throws Exception {
        Host host = ProgressKit.start(BOOK);
        // The map is looked up on every call, so editing it changes a player's team; a missing
        // entry gives an empty Optional, meaning no team.
        QuestAPI.setTeamProvider(player -> Optional.ofNullable(teams.get(player.getUUID())));
        return host;
    }

    void join(ServerPlayer player, String team) {
        // The map changes before the notice, so the provider already gives the new answer when the
        // API hears of the change. A null team removes the entry, which is how a player leaves.
        if (team == null) teams.remove(player.getUUID()); else teams.put(player.getUUID(), team);
        QuestAPI.teamMembershipChanged(player);
    }

    /**
     * Offline-mode servers derive a player's UUID from the name this way, so a test can name
     * Absent before that player logs in. The last check of the leaving test needs Absent's later
     * login to get this same id.
     */
    static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    @Test
    void teamAndPartyProvidersShareProgressAndCompletions() throws Exception {
        Host host = start();
        try {
            ServerPlayer first = host.login("AllyOne"), second = host.login("AllyTwo"), friend = host.login("Friend");
            teams.put(first.getUUID(), "allies");
            teams.put(second.getUUID(), "allies");
            // The provider answers first and friend for any player asked, so friend shares
            // completions with first without being in the team.
            QuestAPI.setPartyProvider(player -> List.of(first, friend));
            assertEquals("team:allies", QuestEngine.progressScope(first));
            QuestAPI.creditCustom(first, "mypack:hunt", 1);
            assertTrue(progress(second, "hunt").completed());
            assertTrue(progress(friend, "hunt").completed());
            assertEquals(List.of("Your party completed: hunt. Rewards require a manual claim."), messages(friend));
        } finally {
            host.stopServer();
        }
    }

    @Test
    void joiningInspectsAndSeedsTheTeamAndMembershipChangesSwitchScope() throws Exception {
        Host host = start();
        try {
            ServerPlayer founder = host.login("Founder"), joiner = host.login("Joiner");
            QuestAPI.creditCustom(founder, "mypack:hunt", 1);
            // Seeding copies founder's personal progress, hunt included, into team red, and joiner
            // sees that hunt after joining. A second seed of the same team throws.
            QuestAPI.seedTeamProgress(founder, "red");
            assertThrows(IllegalStateException.class, () -> QuestAPI.seedTeamProgress(founder, "red"));
            join(founder, "red");
            assertEquals("Quest progress updated for your membership", messages(founder).getLast());
            QuestAPI.creditCustom(joiner, "mypack:other", 1);
            // joiner completed other personally and red has not, so joining red would lose it.
            QuestJoinAssessment assessment = QuestAPI.inspectTeamJoin(joiner, "red");
            assertTrue(assessment.regression());
            assertEquals(List.of("other"), assessment.lostCompletions());
            // Here the join is refused without the confirm flag and allowed with it.
            assertFalse(QuestAPI.beforeTeamJoin(joiner, "red", false));
            assertTrue(QuestAPI.beforeTeamJoin(joiner, "red", true));
            join(joiner, "red");
            assertTrue(progress(joiner, "hunt").completed());
            assertFalse(progress(joiner, "other").completed());
        } finally {
            host.stopServer();
        }
    }

    @Test
    void leavingKeepsTeamProgressAndIdentityMigratesOnce() throws Exception {
        Host host = start();
        UUID legacy = UUID.randomUUID();
        try {
            ServerPlayer leaver = host.login("Leaver");
            // The team id holds the legacy UUID under the ftb: prefix. Migration moves the team to
            // the same UUID under tensura:, and the hunt completion earned here is still there
            // after the switch.
            join(leaver, "ftb:" + legacy);
            QuestAPI.creditCustom(leaver, "mypack:hunt", 1);
            assertFalse(QuestAPI.hasMigratedPersistentTeamIdentity(host.server, legacy));
            QuestAPI.migratePersistentTeamIdentity(host.server, legacy, List.of(leaver.getUUID()));
            assertTrue(QuestAPI.hasMigratedPersistentTeamIdentity(host.server, legacy));
            join(leaver, "tensura:" + legacy);
            assertTrue(progress(leaver, "hunt").completed());
            // Absent has never logged in, so the offline hook is called with the id offlineId
            // builds.
            QuestAPI.beforeOfflineTeamLeave(host.server, offlineId("Absent"), "tensura:" + legacy);
            QuestAPI.beforeTeamLeave(leaver);
            // After the leave hooks, both members keep hunt in their personal progress: leaver
            // right away, and Absent at first login.
            join(leaver, null);
            assertTrue(progress(leaver, "hunt").completed());
            assertTrue(progress(host.login("Absent"), "hunt").completed());
        } finally {
            host.stopServer();
        }
    }

    @Test
    void creditAddsToAnObjectiveOfAnOpenQuestOnly() throws Exception {
        Host host = start();
        try {
            ServerPlayer player = host.login("Creditor");
            // tally is locked until hunt completes, so this credit is dropped and no count is
            // stored.
            QuestAPI.credit(player, "tally", "kills", 2);
            assertEquals(Map.of(), counts(player, "tally"));
            QuestAPI.creditCustom(player, "mypack:hunt", 1);
            QuestAPI.credit(player, "tally", "kills", 2);
            assertEquals(Map.of("kills", 2L), counts(player, "tally"));
            QuestAPI.credit(player, "tally", "kills", 0);
            // A zero amount and an unknown objective id are each refused with a message to the
            // player.
            QuestAPI.credit(player, "tally", "missing", 1);
            assertEquals(List.of("Credit must be positive", "Unknown objective"), messages(player));
        } finally {
            host.stopServer();
        }
    }

    @Test
    void withoutFtbTeamsProgressStaysPersonal() throws Exception {
        Host host = ProgressKit.start(BOOK);
        try {
            ServerPlayer one = host.login("SoloOne"), two = host.login("SoloTwo");
            assertEquals("player:" + one.getUUID(), QuestEngine.progressScope(one));
            QuestAPI.creditCustom(one, "mypack:hunt", 1);
            assertTrue(progress(one, "hunt").completed());
            assertFalse(progress(two, "hunt").completed());
        } finally {
            host.stopServer();
        }
    }

    @Test
    void unusableTeamIdsFallBackToPersonalAndOnlyScopeChangesAreAnnounced() throws Exception {
        Host host = start();
        try {
            ServerPlayer player = host.login("Drifter");
            String personal = "player:" + player.getUUID();
            // A provider that throws counts as no team.
            QuestAPI.setTeamProvider(ignored -> { throw new IllegalStateException("team mod failed"); });
            assertEquals(personal, QuestEngine.progressScope(player));
            // A blank id and a 257-character id are both rejected, while a 256-character id is
            // accepted below.
            for (String id : List.of(" ", "x".repeat(257))) {
                QuestAPI.setTeamProvider(ignored -> Optional.of(id));
                assertEquals(personal, QuestEngine.progressScope(player));
            }
            QuestAPI.setTeamProvider(ignored -> Optional.of("x".repeat(256)));
            assertEquals("team:" + "x".repeat(256), QuestEngine.progressScope(player));
            host.tick(40);
            // The native provider takes precedence over the team provider, which still answers
            // with the 256-character id.
            QuestAPI.setNativeTeamProvider(ignored -> Optional.of("tensura:native"));
            assertEquals("team:tensura:native", QuestEngine.progressScope(player));
            host.tick(40);
            // Only two changes happened: personal to the long id, then to the native team. The
            // fallbacks that left the scope personal sent no message.
            assertEquals(2, messages(player).stream().filter("Quest progress scope updated"::equals).count());
            assertThrows(IllegalArgumentException.class, () -> QuestAPI.inspectTeamJoin(player, " "));
            // A failing party provider does not stop the credit from completing hunt.
            QuestAPI.setPartyProvider(ignored -> { throw new IllegalStateException("party mod failed"); });
            QuestAPI.creditCustom(player, "mypack:hunt", 1);
            assertTrue(progress(player, "hunt").completed());
        } finally {
            host.stopServer();
        }
    }
}
