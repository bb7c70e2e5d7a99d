/*
 * Checks the realm's guards by posting NeoForge events straight to NeoForge.EVENT_BUS and reading
 * whether handlers cancelled them, on a server from ChronicleGame.start. Spawn, block-break,
 * block-drop and right-click events are posted in the realm and in the overworld for comparison.
 * Drop and experience events for the Wither from /tquests trial b_wither show that trial bodies
 * drop nothing. A player death inside the trial and a logout during it show where the player and
 * their items end up.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.campaign.CampaignTrials;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The realm's guards, the trial's bodies and drops, and the way back after a death or a relog. */
class CampaignRealmTest {
    /**
     * Covers x and z from -100000 to 100000 and y from -1000 to 1000, so every entity near the
     * spawns used here is found.
     */
    static final AABB EVERYWHERE = new AABB(-1e5, -1e3, -1e5, 1e5, 1e3, 1e5);
    Host host;

    @AfterEach
    void stop() { if (host != null && host.server != null) host.stopServer(); }

    /**
     * Returns the event it was given, so callers read its cancellation on the result.
     */
    static <E extends Event> E post(E event) { return NeoForge.EVENT_BUS.post(event); }

    ServerLevel realm() { return host.server.getLevel(CampaignTrials.REALM); }

    static boolean spawnCancelled(ServerLevel level, MobSpawnType type) {
        // Spawns a zombie through ChronicleGame.spawnable and reports whether FinalizeSpawnEvent
        // with this spawn type was cancelled.
        return post(new FinalizeSpawnEvent((Mob) ChronicleGame.spawnable(level, "zombie"), level, type)).isSpawnCancelled();
    }

    /** Breaks the block and right-clicks the chest, as the game asks first; true for each refusal. */
    static List<Boolean> harvest(ServerLevel level, ServerPlayer player) {
        BlockPos stone = new BlockPos(0, 79, 0), chest = new BlockPos(1, 80, 0);
        level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        // Adds a chest block entity at the chest position as well as the block state.
        level.setBlockEntity(new ChestBlockEntity(chest, Blocks.CHEST.defaultBlockState()));
        // The right-click is posted before the break and drop events, but its result is placed
        // third in the list.
        var click = post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, chest));
        return List.of(post(new BlockEvent.BreakEvent(level, stone, Blocks.STONE.defaultBlockState(), player)).isCanceled(),
                post(new BlockDropsEvent(level, stone, Blocks.STONE.defaultBlockState())).isCanceled(),
                click.isCanceled() && click.getCancellationResult() == InteractionResult.FAIL);
    }

    @Test
    void realmRefusesNaturalSpawnsHarvestAndContainers() throws Exception {
        host = ChronicleGame.start("Gabiru");
        ServerPlayer player = host.player;
        // Natural and chunk-generation spawns are cancelled in the realm; event spawns there and
        // natural spawns in the overworld go through.
        assertEquals(List.of(true, true, false, false), List.of(spawnCancelled(realm(), MobSpawnType.NATURAL), spawnCancelled(realm(), MobSpawnType.CHUNK_GENERATION),
                spawnCancelled(realm(), MobSpawnType.EVENT), spawnCancelled(host.server.overworld(), MobSpawnType.NATURAL)));

        // In the overworld none of the three is refused.
        assertEquals(List.of(false, false, false), harvest(host.server.overworld(), player));
        player.teleportTo(realm(), 0.5, 80, 0.5, 0, 0);
        assertEquals(List.of(true, true, true), harvest(realm(), player));
        // Only two messages arrive for the three refusals, chest first because the click was
        // posted first.
        assertEquals(List.of("Echo treasure stays in the Chronicle. Hunt the world encounter for native loot.", "Chronicle terrain cannot be harvested."),
                player.messages.stream().map(Component::getString).toList());
    }

    @Test
    void trialBodiesDropNothingAndADeadPlayersDropsWaitAtTheReturnPoint() throws Exception {
        host = ChronicleGame.start("Geld");
        ServerPlayer player = host.player;
        host.run("/tquests trial b_wither");
        // The Wither spawned by the b_wither trial.
        WitherBoss wither = realm().getEntitiesOfClass(WitherBoss.class, EVERYWHERE, any -> true).get(0);
        // A mutable list holding one bone at the Wither's position serves as its loot for the
        // drops event.
        List<ItemEntity> loot = new ArrayList<>(List.of(new ItemEntity(realm(), wither.getX(), wither.getY(), wither.getZ(), new ItemStack(Items.BONE))));
        assertTrue(post(new LivingDropsEvent(wither, loot)).isCanceled());
        assertTrue(post(new LivingExperienceDropEvent(wither)).isCanceled());

        player.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        // 1000 damage from the Wither as a mob attack kills the player inside the realm while they
        // hold three diamonds.
        player.hurt(ChronicleGame.damage(realm(), "mob_attack", wither), 1000);
        // Nothing drops in the realm; the single stack of three diamonds appears in the overworld.
        assertEquals(List.of(), realm().getEntitiesOfClass(ItemEntity.class, EVERYWHERE, any -> true));
        List<ItemEntity> waiting = host.server.overworld().getEntitiesOfClass(ItemEntity.class, EVERYWHERE, any -> true);
        assertEquals(1, waiting.size());
        assertEquals("3 minecraft:diamond", waiting.get(0).getItem().toString());
        // The drops wait at 0.5, 64.4, 0.5 in the overworld, the point the player entered from.
        assertEquals(List.of(0.5, 64.4, 0.5), List.of(waiting.get(0).getX(), waiting.get(0).getY(), waiting.get(0).getZ()));
        assertEquals("Your Chronicle death drops await at the point where you entered. Normal XP and EP death penalties still apply.", player.messages.getLast().getString());
    }

    @Test
    void loginAfterTheTrialEndedReturnsThePlayer() throws Exception {
        host = ChronicleGame.start("Hakurou");
        host.run("/tquests trial b_wither");
        assertSame(realm(), host.player.level());
        // One tick passes between the logout and the new login.
        host.server.getPlayerList().logout(host.player);
        host.tick(1);
        ServerPlayer back = host.login("Hakurou");
        assertSame(host.server.overworld(), back.level());
        // The returning player is placed in the overworld at 0.5, 64, 0.5 and is no longer in a
        // trial.
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(back.getX(), back.getY(), back.getZ()));
        assertFalse(CampaignTrials.inTrial(back));
    }
}
