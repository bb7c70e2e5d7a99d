/*
 * Checks the v_values objectives fed by recorded evidence (commands, places visited, a kill) and
 * by the current inventory, personal proof on p_logs, requests sent over the campaign and tutorial
 * channels, and survey data that outlives a server stop. Each test starts a host on Dist.CLIENT
 * through CampaignGame and reads counts with CampaignGame.count. The helpers hand items to the
 * player, build potions and move the player, then tick one second so the sample is taken.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.api.QuestAPI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Custom objective values from the player's recorded evidence, personal proof, requests from the client and the saved campaign data. */
class CampaignValuesTest {
    Host host;

    @AfterEach
    void stop() { if (host.server != null) host.stopServer(); }

    /**
     * Puts each stack into the player's inventory in order.
     */
    void give(ItemStack... stacks) { for (ItemStack stack : stacks) host.player.getInventory().add(stack); }

    static ItemStack potion(String id, int count) {
        ItemStack stack = new ItemStack(Items.POTION, count);
        // orElseThrow makes an unknown potion id fail here instead of producing an empty potion.
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(BuiltInRegistries.POTION.getHolder(ResourceLocation.withDefaultNamespace(id)).orElseThrow()));
        return stack;
    }

    /** The player walks (or takes a portal) to a place and stays a second there. */
    void visit(ResourceKey<Level> level, double x, double z) {
        host.player.teleportTo(host.server.getLevel(level), x, 64, z, 0, 0);
        // One second at the new spot, so that place's sample is recorded.
        host.tick(20);
    }

    @Test
    void valuesComeFromEvidenceAndInventory() throws Exception {
        host = CampaignGame.start(Dist.CLIENT, true, "Rimuru");
        // World generation put an ancient city over chunk (1, 1): blocks 16..31.
        ServerLevel overworld = host.server.overworld();
        var city = host.server.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse("minecraft:ancient_city"));
        // The box covers chunk (1, 1) over full build height, so the visit at (20, 20) is inside
        // the city and the one at (0.5, 0.5) is outside it, giving ancient_city and outside_city
        // one each.
        overworld.structureManager().setStartForStructure(SectionPos.of(new ChunkPos(1, 1), 0), city, new StructureStart(new BoundingBox(16, -64, 16, 31, 320, 31)), overworld.getChunk(1, 1));
        overworld.structureManager().addReferenceForStructure(SectionPos.of(new ChunkPos(1, 1), 0), city, ChunkPos.asLong(1, 1), overworld.getChunk(1, 1));
        // The home, travel, leave and claim commands run before any visit; their evidence is among
        // the objectives expected at 1 below.
        host.run("/tquests home Tempest");
        host.run("/tquests travel chronicle");
        host.run("/tquests leave");
        host.run("/tquests claim m5_echoes");
        visit(Level.OVERWORLD, 20, 20);
        // A nether visit is the source of nether_biomes.
        visit(Level.NETHER, 100, 100);
        visit(Level.OVERWORLD, 0.5, 0.5);
        // healing counts potions: 3 from the one stack of three, with water adding nothing; logs
        // counts kinds, so five oak and one birch give 2, and stone adds nothing.
        give(potion("healing", 3), potion("water", 1), new ItemStack(Items.OAK_LOG, 5), new ItemStack(Items.BIRCH_LOG), new ItemStack(Items.STONE));
        LivingEntity zombie = (LivingEntity) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace("zombie")).create(overworld);
        zombie.moveTo(2, 64, 0, 0, 0);
        overworld.addFreshEntity(zombie);
        // At health 1 the single attack kills it, giving b_zombie 1.
        zombie.setHealth(1);
        host.player.attack(zombie);
        host.tick(20);
        Map<String, Long> expected = new LinkedHashMap<>();
        for (String objective : List.of("entered", "set", "named", "return", "ancient_city", "outside_city", "nether_biomes", "structures", "echoes_done", "b_zombie")) expected.put(objective, 1L);
        expected.putAll(Map.of("realms", 2L, "healing", 3L, "logs", 2L));
        // No evidence for these exists in this world, so each reads 0.
        for (String objective : List.of("team", "claim", "prestige", "ultimate", "schools", "affix", "race", "arts", "familiar")) expected.put(objective, 0L);
        Map<String, Long> shown = new LinkedHashMap<>();
        for (String objective : expected.keySet()) shown.put(objective, CampaignGame.count(host, "v_values", objective));
        assertEquals(expected, shown);
        // With a team reported, team becomes 1 after one more second; the finally block puts back
        // a provider that returns no team, even when the assert fails.
        QuestAPI.setTeamProvider(player -> Optional.of("tempest"));
        try {
            host.tick(20);
            assertEquals(1L, CampaignGame.count(host, "v_values", "team"));
        } finally {
            QuestAPI.setTeamProvider(player -> Optional.empty());
        }
    }

    @Test
    void personalQuestsKeepTheirBestAndNeedOwnProof() throws Exception {
        host = CampaignGame.start(Dist.CLIENT, false, "Shion");
        give(new ItemStack(Items.OAK_LOG));
        host.tick(20);
        // One log is not enough, so the claim is refused and the reply names the proof it needs.
        assertEquals(List.of("journal: This achievement requires your own personal proof: Proof twom:collect/logs"), host.run("/tquests claim p_logs"));
        give(new ItemStack(Items.BIRCH_LOG));
        host.tick(20);
        // The logs are gone from the inventory, yet the claim below succeeds, because the quest
        // keeps its best value of 2.
        host.player.getInventory().items.replaceAll(stack -> ItemStack.EMPTY);
        host.tick(20);
        host.run("/tquests claim p_logs");
        assertTrue(TestGame.latest(host.player).progress().get("p_logs").claimed());
    }

    @Test
    void requestsReachTheCampaign() throws Exception {
        host = CampaignGame.start(Dist.CLIENT, false, "Gabiru");
        // The reply can run over several lines; only the first is checked.
        assertEquals("chat: Refuge recorded: Hinata's Rest. /tquests home <name> can update it after you move.", CampaignGame.request(host, "twom:campaign", "home", "Hinata's Rest").getFirst());
        assertEquals(List.of("chat: Unknown campaign action."), CampaignGame.request(host, "twom:campaign", "dance", ""));
        // A cooking request leaves t_journal at 0; only the journal request counts.
        CampaignGame.request(host, "twom:tutorial", "cooking", "");
        assertEquals(0L, CampaignGame.count(host, "t_journal", "journal"));
        CampaignGame.request(host, "twom:tutorial", "journal", "");
        assertEquals(1L, CampaignGame.count(host, "t_journal", "journal"));
    }

    @Test
    void campaignDataSurvivesAStopAndStart() throws Exception {
        host = CampaignGame.start(Dist.CLIENT, false, "Gobta");
        assertEquals("chat: Survey recorded. This site cannot be reused in the next two cycles.", host.run("/tquests survey").getFirst());
        host.stopServer();
        // Restarts with the same character, so the survey site recorded before the stop still
        // applies.
        CampaignGame.restart(host, false, "Gobta");
        assertEquals(List.of("chat: Choose a site at least 256 blocks from each of your last nine survey sites."), host.run("/tquests survey"));
    }
}
