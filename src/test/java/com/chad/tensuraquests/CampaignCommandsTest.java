/*
 * Runs each /tquests campaign command as a player on a dedicated server built by
 * CampaignGame.start, with or without the Chronicle realm dimensions, and compares the chat lines
 * each command returns. The constants are exact replies that several tests expect. The helpers
 * move the player, read its position and list the custom-named items in its inventory. The tests
 * cover the refuge set by home, the survey spacing rule, travel and leave, the arrival search
 * above the realm's spawn, locate, practice rehearsals, and a practice that fails.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The campaign's /tquests commands, each through CampaignCommands.action, on a server with or without the realm dimensions. */
class CampaignCommandsTest {
    /**
     * Reply to a successful travel; both travelNeedsTheRealmAndLeaveReturns and arrivalSearch
     * compare against it.
     */
    static final String OPENS = "chat: The witness road opens. Use /tquests leave to return without a resource refill.";
    static final String RECORDED = "chat: Survey recorded. This site cannot be reused in the next two cycles.";
    /**
     * Reply when a new site lies under 256 blocks from a recent one; exactly 256 is accepted.
     */
    static final String TOO_NEAR = "chat: Choose a site at least 256 blocks from each of your last nine survey sites.";
    /**
     * Reply when a trial ends without a win, from leave during a rehearsal or from a practice that
     * fails.
     */
    static final String LOST = "chat: The trial ends without a victory. Your resources and normal death consequences remain real.";
    Host host;

    /**
     * Every test calls start first, so host is set and only its server is checked.
     */
    @AfterEach
    void stop() { if (host.server != null) host.stopServer(); }

    /**
     * Assigns host as well as returning it, so stop can reach the server.
     */
    Host start(boolean realm, String player) throws Exception { return host = CampaignGame.start(Dist.DEDICATED_SERVER, realm, player); }

    /**
     * The first reply line, which here is the line the test checks.
     */
    String first(String command) { return host.run(command).getFirst(); }

    /**
     * Teleports to y 64 at the given x and z in the level keyed by the dimension id, with yaw and
     * pitch 0.
     */
    void moveTo(String dimension, double x, double z) { host.player.teleportTo(host.server.getLevel(CampaignGame.dimension(dimension)), x, 64, z, 0, 0); }

    List<Double> at() { return List.of(host.player.getX(), host.player.getY(), host.player.getZ()); }

    List<String> focusNames() {
        // The custom names of inventory stacks that carry one; the practice focus item is found by
        // its name.
        return host.player.getInventory().items.stream().filter(stack -> stack.has(DataComponents.CUSTOM_NAME)).map(stack -> stack.get(DataComponents.CUSTOM_NAME).getString()).toList();
    }

    @Test
    void homeStoresTheRefugeOutsideTheRealm() throws Exception {
        start(true, "Rimuru");
        // Without a name, home records "Our Refuge"; with one, the rest of the command becomes the
        // refuge name.
        assertEquals("chat: Refuge recorded: Our Refuge. /tquests home <name> can update it after you move.", first("/tquests home"));
        assertEquals("chat: Refuge recorded: Tempest Gate. /tquests home <name> can update it after you move.", first("/tquests home Tempest Gate"));
        host.run("/tquests travel chronicle");
        // Inside the Chronicle arena home is refused.
        assertEquals(List.of("chat: Choose a home in the living world, outside the Chronicle arenas."), host.run("/tquests home"));
    }

    @Test
    void surveyStoresTheSite() throws Exception {
        start(false, "Benimaru");
        // A survey answers with the recorded line and then a journal snapshot whose message is
        // empty.
        assertEquals(List.of(RECORDED, "journal: "), host.run("/tquests survey"));
        // The r_survey quest's survey objective now counts one.
        assertEquals(1L, CampaignGame.count(host, "r_survey", "survey"));
    }

    /** A site within 256 blocks of one of the last nine in the same dimension is refused; the tenth site pushes out the oldest. */
    @Test
    void surveyDistanceRule() throws Exception {
        start(false, "Souei");
        moveTo("minecraft:overworld", 0, 0);
        assertEquals(RECORDED, first("/tquests survey"));
        moveTo("minecraft:overworld", 255, 0);
        // x 255 is 255 blocks from the site at x 0, so it is refused.
        assertEquals(TOO_NEAR, first("/tquests survey"));
        moveTo("minecraft:overworld", 256, 0);
        assertEquals(RECORDED, first("/tquests survey"));
        moveTo("minecraft:the_nether", 0, 0);
        // The nether site is accepted because only sites in the same dimension are compared, yet
        // it still takes a place among the last nine.
        assertEquals(RECORDED, first("/tquests survey"));
        // Adds overworld sites at x 512 through 2048, each 256 from the previous one; ten sites
        // exist after the loop.
        for (int site = 2; site <= 8; site++) {
            moveTo("minecraft:overworld", 256 * site, 0);
            assertEquals(RECORDED, first("/tquests survey"));
        }
        moveTo("minecraft:overworld", 0, 0);
        // The ten sites are 0, 256, the nether one and seven more, so x 0 has dropped out of the
        // last nine and is accepted again.
        assertEquals(RECORDED, first("/tquests survey"));
    }

    @Test
    void travelNeedsTheRealmAndLeaveReturns() throws Exception {
        start(false, "Ranga");
        // Without the realm, each road names the dimension it needs: chronicle, labyrinth, hell
        // and elemental.
        for (String[] road : new String[][] {{"chronicle", "tensura_quests:chronicle"}, {"labyrinth", "tensura:labyrinth"}, {"hell", "tensura:hell"}, {"elemental", "mysticism:elemental_realm"}})
            assertEquals(List.of("chat: The required dimension is unavailable: " + road[1]), host.run("/tquests travel " + road[0]));
        host.stopServer();
        // Restarting on the same world with the realm dimensions added lets travel chronicle
        // succeed.
        CampaignGame.restart(host, true, "Ranga");
        // The start point x 40.5, z -7.5 is where leave must bring the player back.
        moveTo("minecraft:overworld", 40.5, -7.5);
        assertEquals(OPENS, first("/tquests travel chronicle"));
        assertEquals("tensura_quests:chronicle", CampaignGame.where(host));
        // A second road is refused while one is open.
        assertEquals(List.of("chat: Use /tquests leave before opening another witness road."), host.run("/tquests travel hell"));
        host.run("/tquests leave");
        assertEquals("minecraft:overworld", CampaignGame.where(host));
        // leave restores x and z, at the y 64 that moveTo set.
        assertEquals(List.of(40.5, 64.0, -7.5), at());
    }

    /** The arrival above the realm's spawn (0, 64, 0): the surface when it is safe, else the first open spot, on a laid stone-brick pad. */
    @Test
    void arrivalSearch() throws Exception {
        start(true, "Gobta");
        ServerLevel realm = host.server.getLevel(CampaignGame.CHRONICLE);
        record Case(BlockPos block, Block kind, int y, boolean pad) {}
        // Blocks stay between cases. Case one places nothing: arrival at y 64 with a pad. Case two
        // places stone at y 70: arrival at y 71 on the stone, with no pad. Case three adds magma
        // at y 75: arrival at y 78 with a pad.
        for (Case road : List.of(new Case(null, null, 64, true), new Case(new BlockPos(0, 70, 0), Blocks.STONE, 71, false), new Case(new BlockPos(0, 75, 0), Blocks.MAGMA_BLOCK, 78, true))) {
            if (road.block() != null) realm.setBlockAndUpdate(road.block(), road.kind().defaultBlockState());
            assertEquals(OPENS, first("/tquests travel chronicle"));
            assertEquals(List.of(.5, (double) road.y(), .5), at());
            // The corner (1, y - 1, 1) sits one block off the arrival column, one level below;
            // stone bricks there mean a pad was laid.
            BlockPos corner = new BlockPos(1, road.y() - 1, 1);
            assertEquals(road.pad(), realm.getBlockState(corner).is(Blocks.STONE_BRICKS), corner.toString());
            host.run("/tquests leave");
        }
        // With magma at y 319 over the spawn, travel is refused twice in a row and the player
        // stays in the overworld.
        realm.setBlockAndUpdate(new BlockPos(0, 319, 0), Blocks.MAGMA_BLOCK.defaultBlockState());
        for (int attempt = 0; attempt < 2; attempt++)
            assertEquals(List.of("chat: No safe witness arrival is available at this dimension's spawn."), host.run("/tquests travel chronicle"));
        assertEquals("minecraft:overworld", CampaignGame.where(host));
    }

    @Test
    void locateRunsTheStructureLocate() throws Exception {
        start(false, "Gabiru");
        // Both locate forms give these two chat lines, the second echoing the locate structure
        // minecraft:ancient_city command run for m2_catacombs, whose rule names that structure.
        List<String> standIn = List.of("chat: Unknown command", "chat: locate structure minecraft:ancient_city<--[HERE]");
        assertEquals(standIn, host.run("/tquests locate m2_catacombs"));
        host.run("/tquests track m2_catacombs");
        // With m2_catacombs tracked, locate with no id uses the tracked quest.
        assertEquals(standIn, host.run("/tquests locate"));
        assertEquals(List.of("chat: This encounter uses a Chronicle trial or a compass rather than a fixed structure: /tquests trial t_journal"), host.run("/tquests locate t_journal"));
        // m99_none is not in the book.
        assertEquals(List.of("chat: Choose an unlocked expedition or boss quest: /tquests locate <quest ID>"), host.run("/tquests locate m99_none"));
    }

    @Test
    void practiceOpensARehearsalAndFocusNeedsTensura() throws Exception {
        start(true, "Hakurou");
        // practice barrier ends with this instruction, moves the player into the Chronicle and
        // gives one named focus item.
        assertEquals("chat: Land a valid barrier hit. Look at the target and use /tquests focus for the arena-only practice counter.", host.run("/tquests practice barrier").getLast());
        assertEquals("tensura_quests:chronicle", CampaignGame.where(host));
        assertEquals(List.of("Chronicle Practice Focus — right-click target"), focusNames());
        ServerLevel realm = host.player.serverLevel();
        // The first Monster found within 64 blocks is taken as the rehearsal target.
        Monster dummy = realm.getEntitiesOfClass(Monster.class, new AABB(host.player.blockPosition()).inflate(64), entity -> true).getFirst();
        // Three blocks west of it, facing east (yaw -90), the player looks at the target.
        host.player.moveTo(dummy.getX() - 3, dummy.getY(), dummy.getZ(), -90, 0);
        assertEquals(List.of("chat: The arena focus costs 200 Aura per use."), host.run("/tquests focus"));
        // leave ends the rehearsal without a win and takes the focus item away.
        assertEquals(List.of(LOST), host.run("/tquests leave"));
        assertEquals(List.of(), focusNames());
        assertEquals(List.of("chat: Survive 60 seconds and land at least 1,200 damage in 12 hits. The rehearsal target regenerates."), host.run("/tquests practice sustain"));
        host.run("/tquests leave");
        assertEquals("minecraft:overworld", CampaignGame.where(host));
    }

    @Test
    void failedPracticeEndsItsTrial() throws Exception {
        start(true, "Kurobe");
        List<String> said = host.run("/tquests practice spiritual");
        // practice spiritual fails at once; its last two lines are the loss and the missing
        // attribute, the player is back in the overworld without a focus, and focus is then
        // refused.
        assertEquals(List.of(LOST, "chat: Native spiritual-health attribute is unavailable."), said.subList(said.size() - 2, said.size()));
        assertEquals("minecraft:overworld", CampaignGame.where(host));
        assertEquals(List.of(), focusNames());
        assertEquals(List.of("chat: Practice foci work only inside a permitted Chronicle arena."), host.run("/tquests focus"));
    }
}
