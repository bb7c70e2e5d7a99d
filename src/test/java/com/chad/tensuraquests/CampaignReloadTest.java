/*
 * Exercises the campaign.json checks made on reload and at server start, on an integrated server
 * from CampaignGame.start. Reloads go through the journal's request payload as an operator, and
 * each answer is the snapshot's message: either a rejection or "Quest definitions reloaded.".
 * After a rejected reload, /tquests list and /tquests home show that the previous book and
 * campaign are still active. A reload to a one-quest book targeting tensura_quests:plain/event
 * leaves home reporting that no campaign is installed. The load and binding tests vary RULES one
 * fault at a time or several at once.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The campaign rules on reload and server start: campaign.json is read, checked and kept or refused with the old book. */
class CampaignReloadTest {
    /**
     * The default refuge reply, seen only while the campaign is active.
     */
    static final String HOME = "chat: Refuge recorded: Our Refuge. /tquests home <name> can update it after you move.";
    static final String OFF = "chat: This server has no Unwritten Accord campaign installed.";
    Host host;

    @AfterEach
    void stop() { if (host != null && host.server != null) host.stopServer(); }

    /** An operator's reload request (as the journal's editor sends it); returns the message of the snapshot that answers it. */
    String reload() {
        // Permission level 2 makes the player an operator for the reload request.
        host.player.setPermissionLevel(2);
        // CampaignGame.request sends the payload, ticks once and returns the lines sent; the last
        // is the journal snapshot.
        List<String> answer = CampaignGame.request(host, "reload", "", "");
        // Drops the "journal: " prefix, leaving the snapshot's message.
        return answer.getLast().substring("journal: ".length());
    }

    /** The campaign book with one more quest, extra, whose objective targets the given id. */
    static String withExtra(String target) {
        // Copies the campaign quests and appends extra, tagged side; for example,
        // twom:tutorial/journal gives an objective with id journal.
        List<String> quests = new ArrayList<>(CampaignGame.QUESTS);
        quests.add(CampaignGame.quest("extra", "side", target));
        return CampaignGame.book(quests);
    }

    String refused(String why) { return "Quest reload rejected: " + why; }

    @Test
    void refusedReloadKeepsTheOldBookAndCampaign() throws Exception {
        host = CampaignGame.start(Dist.CLIENT, true, "Rimuru");
        assertEquals(HOME, host.run("/tquests home").getFirst());
        TestGame.writeBook(host, withExtra("twom:tutorial/journal"));
        Files.delete(CampaignGame.rules(host));
        // The new book alone would load, but with campaign.json deleted the reload is refused with
        // the file requirement.
        assertEquals(refused("This quest book requires config/tensura_quests/campaign.json; include the pack's campaign rules."), reload());
        CampaignGame.writeRules(host, CampaignGame.RULES.replace("\"schemaVersion\": 1", "\"schemaVersion\": 2"));
        assertEquals(refused("Invalid campaign definition"), reload());
        CampaignGame.writeRules(host, CampaignGame.RULES);
        TestGame.writeBook(host, withExtra("twom:tutorial/unknown"));
        // A target that no rule names is refused, naming both the quest and the target.
        assertEquals(refused("Unimplemented campaign event: extra / twom:tutorial/unknown"), reload());
        // The refused book's extra quest never appears, so the old book is still in use.
        assertTrue(host.run("/tquests list").stream().noneMatch(line -> line.contains("extra")));
        assertEquals(HOME, host.run("/tquests home").getFirst());
        // A running trial (a rehearsal here) refuses any reload until it ends.
        assertEquals("chat: Land a valid barrier hit. Look at the target and use /tquests focus for the arena-only practice counter.", host.run("/tquests practice barrier").getLast());
        // While the rehearsal runs, every reload is refused.
        assertEquals(refused("Finish active Chronicle trials before reloading definitions."), reload());
        host.run("/tquests leave");
        TestGame.writeBook(host, CampaignGame.book(List.of(CampaignGame.quest("m1_hearth", "story", "tensura_quests:plain/event"))));
        assertEquals("Quest definitions reloaded.", reload());
        assertEquals(List.of(OFF), host.run("/tquests home"));
    }

    @Test
    void serverStartNeedsTheRulesTheBookUses() throws Exception {
        host = TestGame.host(Dist.CLIENT);
        TestGame.writeBook(host, CampaignGame.BOOK);
        Files.deleteIfExists(CampaignGame.rules(host));
        String messages = "";
        // Server start throws; the messages of the whole cause chain are joined so the book path
        // and requirement can be found at any depth.
        for (Throwable error = assertThrows(Throwable.class, () -> CampaignGame.restart(host, false, "Rimuru")); error != null; error = error.getCause()) messages += error.getMessage() + "\n";
        assertTrue(messages.contains(TestGame.book(host) + ": This quest book requires config/tensura_quests/campaign.json"), messages);
        // Clears the failed server so stop does not try to stop it.
        host.server = null;
        CampaignGame.writeRules(host, CampaignGame.RULES);
        CampaignGame.restart(host, false, "Rimuru");
        assertEquals(HOME, host.run("/tquests home").getFirst());
    }

    /** CampaignDefinition.load: each broken campaign.json is refused with its message. */
    @Test
    void loadChecksTheFile() throws Exception {
        host = CampaignGame.start(Dist.CLIENT, false, "Benimaru");
        String rules = CampaignGame.RULES;
        // Each key is RULES with one change and each value is its rejection: a wrong id, null
        // rematches, null bosses with the table moved under x, a rule key without twom:, an
        // unknown kind, a rule with no kind, and a file over 1 MB made by a million trailing
        // spaces.
        Map<String, String> broken = Map.of(
                rules.replace("\"unwritten_accord\"", "\"other_accord\""), "Invalid campaign definition",
                rules.replace("\"rematches\": {}", "\"rematches\": null"), "Invalid campaign definition",
                rules.replace("\"bosses\": {\"b_zombie\"", "\"bosses\": null, \"x\": {\"b_zombie\""), "Invalid campaign definition",
                rules.replace("\"twom:social/team\": {\"kind\": \"team\"}", "\"social/team\": {\"kind\": \"team\"}"), "Invalid campaign rule social/team",
                rules.replace("{\"kind\": \"team\"}", "{\"kind\": \"guild\"}"), "Invalid campaign rule twom:social/team",
                rules.replace("{\"kind\": \"team\"}", "{}"), "Invalid campaign rule twom:social/team",
                rules + " ".repeat(1_000_000), "Campaign rules exceed 1 MB");
        for (var file : broken.entrySet()) {
            CampaignGame.writeRules(host, file.getKey());
            assertEquals(refused(file.getValue()), reload());
        }
    }

    /** CampaignRuntime.validate: rules and bosses must name what the server and the book hold; all gaps are listed at once. */
    @Test
    void rulesMustBindToTheServerAndBook() throws Exception {
        host = CampaignGame.start(Dist.CLIENT, false, "Shion");
        // Three faults at once: both ancient_city rules name minecraft:stronghold, echoes_done
        // also needs t_missing, and b_zombie gains an arena structure minecraft:trial_chambers.
        CampaignGame.writeRules(host, CampaignGame.RULES.replace("\"structure\": \"minecraft:ancient_city\"}", "\"structure\": \"minecraft:stronghold\"}")
                .replace("[\"m5_echoes\"]", "[\"m5_echoes\", \"t_missing\"]")
                .replace("\"entities\": [\"minecraft:zombie\"]}", "\"entities\": [\"minecraft:zombie\"], \"structure\": \"minecraft:trial_chambers\"}"));
        // Every gap is reported in one reply, joined by semicolons, with the rules first and the
        // boss last.
        assertEquals(refused("Missing campaign registry bindings: twom:explore/ancient_city structure minecraft:stronghold; twom:explore/outside_city structure minecraft:stronghold; "
                + "twom:path/echoes_done quest t_missing; b_zombie arena minecraft:trial_chambers"), reload());
        // Adding an entity id that the server does not know to b_zombie's entities is refused by
        // name.
        CampaignGame.writeRules(host, CampaignGame.RULES.replace("[\"minecraft:zombie\"]", "[\"minecraft:zombie\", \"tensuramoreskills:avalon_novari\"]"));
        assertEquals(refused("Unknown campaign boss: tensuramoreskills:avalon_novari"), reload());
        CampaignGame.writeRules(host, CampaignGame.RULES);
        // Restoring RULES makes the reload succeed again.
        assertEquals("Quest definitions reloaded.", reload());
    }
}
