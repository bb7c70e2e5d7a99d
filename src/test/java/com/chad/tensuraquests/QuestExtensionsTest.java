/*
 * Registers two extensions in a class-wide setup step after the mod is constructed, then runs
 * client-hosted games to show that every hook fires and that a veto or refusal affects only the
 * part it belongs to. The recorder extension appends each hook name to the static calls list. Each
 * test clears that list before the steps it checks and reads it afterward. The strict extension
 * only refuses reloads of a book that contains a quest with id forbidden. Both tests start a host
 * on BOOK and stop it in finally, so the stopped hook fires even when an assertion fails.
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

import com.chad.tensuraquests.api.QuestExtension;
import com.chad.tensuraquests.api.QuestExtensions;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.network.QuestNetwork;
import com.chad.tensuraquests.server.QuestEngine;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Extensions that another mod registers after this mod is constructed get every hook, in registration order. */
class QuestExtensionsTest {
    /**
     * Used to register the recorder and again at the end of the first test to show that a second
     * registration under the same id throws.
     */
    static final ResourceLocation RECORDER = ResourceLocation.parse("test:recorder");
    /** The hooks the recorder was called with, in order. */
    static final List<String> calls = new ArrayList<>();
    /**
     * Gems needs two emeralds, five of the custom test:value and two zombie kills, sealed needs
     * one check and hunted needs two husk kills. The kills objective is missing from the gems
     * counts asserted later because the recorder's death hook claims the tagged kills.
     */
    static final String BOOK = book("",
            quest("gems", "", String.join(",", objective("gem", "item", "minecraft:emerald", 2),
                    objective("score", "custom", "test:value", 5), objective("kills", "kill", "minecraft:zombie", 2))),
            quest("sealed", "", objective("seal", "check", "seal", 1)),
            quest("hunted", "", objective("husks", "kill", "minecraft:husk", 2)));

    @BeforeAll
    static void anotherModRegisters() throws Exception {
        // The host comes first, so the registrations below happen after the mod exists, which is
        // the case the class covers.
        TestGame.host(Dist.CLIENT);
        QuestExtensions.register(RECORDER, new QuestExtension() {
            @Override public Reload prepareReload(MinecraftServer server, QuestBook book) {
                calls.add("prepareReload");
                return new Reload() {
                    @Override public void commit() { calls.add("commit"); }
                    @Override public void close() { calls.add("close"); }
                };
            }
            @Override public void stopped() { calls.add("stopped"); }
            @Override public void login(ServerPlayer player) { calls.add("login"); }
            @Override public void tick(MinecraftServer server) { calls.add("tick"); }
            @Override public Long value(ServerPlayer player, QuestBook.Objective objective, QuestBook.Quest quest) {
                calls.add("value");
                // Returns 3 only for the test:value target, giving score 3 of 5. The null it
                // returns for other targets lets gem still be counted through item matching.
                return objective.target().equals("test:value") ? 3L : null;
            }
            /** Diamonds count as emeralds; anything else is left to the default matching. */
            @Override public Boolean itemMatches(ItemStack stack, String target) {
                calls.add("itemMatches");
                // This is how the two diamonds added in the first test reach gem 2 even though the
                // player holds no emeralds.
                return target.equals("minecraft:emerald") && stack.is(Items.DIAMOND) ? Boolean.TRUE : null;
            }
            @Override public void beforeClaim(ServerPlayer player, QuestBook.Quest quest) {
                calls.add("beforeClaim");
                // This veto is what the second test sees as the journal line "The seal holds",
                // with sealed left incomplete.
                if (quest.id().equals("sealed")) throw new IllegalArgumentException("The seal holds");
            }
            @Override public boolean death(LivingDeathEvent event) {
                calls.add("death");
                // Returning true for entities tagged handled keeps both tagged kills in the first
                // test from counting. The untagged husk in the second test does count.
                return event.getEntity().getTags().contains("handled");
            }
            @Override public boolean request(ServerPlayer player, String action, String id, String extra) {
                calls.add("request");
                // Only test:ping is accepted, so test:pong in the second test falls through to
                // "Unknown quest action."
                return action.equals("test:ping");
            }
        });
        QuestExtensions.register(ResourceLocation.parse("test:strict"), new QuestExtension() {
            @Override public Reload prepareReload(MinecraftServer server, QuestBook book) {
                // The engine wraps this message as "Quest reload rejected: forbidden quest".
                if (book.quest("forbidden") != null) throw new IllegalArgumentException("forbidden quest");
                return Reload.NONE;
            }
        });
    }


    @Test
    void aRegisteredExtensionReceivesEveryHookAndADuplicateIdThrows() throws Exception {
        // Calls is static and shared by both tests, so stale entries from another test must go.
        calls.clear();
        Host host = ClientGame.start(BOOK);
        try {
            ServerPlayer player = host.player;
            player.getInventory().add(new ItemStack(Items.DIAMOND, 2));
            // Twenty ticks let the tick and value hooks run before the kills and the claim.
            host.tick(20);
            ProgressEventsTest.kill(player, "zombie", "handled");
            ProgressEventsTest.kill(player, "husk", "handled");
            QuestNetwork.request("test:ping", "", "");
            host.run("/tquests claim gems");
            assertEquals(Map.of("gem", 2L, "score", 3L), counts(player, "gems"));
            assertEquals(Map.of(), counts(player, "hunted"));
            assertFalse(messages(player).contains("Unknown quest action."));
        } finally {
            host.stopServer();
        }
        // Uses containsAll instead of an exact list, because hooks such as tick and value can
        // repeat any number of times.
        assertTrue(calls.containsAll(List.of("prepareReload", "commit", "login", "tick", "value", "itemMatches", "death", "request",
                "beforeClaim", "stopped")), calls.toString());
        // A successful reload commits, so close must not appear.
        assertFalse(calls.contains("close"));
        assertThrows(IllegalArgumentException.class, () -> QuestExtensions.register(RECORDER, new QuestExtension() {}));
    }

    @Test
    void failingOrDecliningExtensionsRefuseOnlyTheirOwnPart() throws Exception {
        Host host = ClientGame.start(BOOK);
        try {
            ServerPlayer player = host.player;
            TestGame.writeBook(host, book("", quest("forbidden", "", objective("seal", "check", "seal", 1))));
            calls.clear();
            // The recorder was registered first, so its prepareReload runs before the strict
            // extension fails. The recorded calls then show that the prepared reload was closed,
            // not committed.
            IllegalArgumentException rejected = assertThrows(IllegalArgumentException.class, () -> QuestEngine.reload(host.server));
            assertEquals("Quest reload rejected: forbidden quest", rejected.getMessage());
            assertEquals(List.of("prepareReload", "close"), calls);
            // The rejected reload leaves the old three-quest book in place.
            assertEquals(List.of("chat: gems — gems []", "chat: sealed — sealed []", "chat: hunted — hunted []"), host.run("/tquests list"));
            host.run("/tquests check sealed seal");
            assertEquals(List.of("journal: The seal holds"), host.run("/tquests claim sealed"));
            assertFalse(progress(player, "sealed").completed());
            QuestNetwork.request("test:pong", "", "");
            assertEquals("Unknown quest action.", messages(player).getLast());
            // An untagged husk is not claimed by the death hook, so hunted counts 1 of 2.
            ProgressEventsTest.kill(player, "husk");
            assertEquals(Map.of("husks", 1L), counts(player, "hunted"));
        } finally {
            host.stopServer();
        }
    }
}
