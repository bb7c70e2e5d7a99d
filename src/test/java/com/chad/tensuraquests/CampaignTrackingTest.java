/*
 * Checks what campaign tracking records on a started server. The first test posts NeoForge events
 * for eating, opening and closing a container, an anvil repair and a jukebox disc insert. It then
 * ticks across a biome change, a structure reference and a dimension change, and reads the w_life
 * counts from the journal snapshot. The second test kills zombies and wolves through a pet, an
 * arrow and recorded kill credit, and checks k_hunt counts tick by tick. Each test starts its own
 * host under a different character name, and the AfterEach hook stops its server.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.chad.tensuraquests.campaign.CampaignTrials;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AnvilRepairEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** What the campaign records while it is on: the game's events, the places seen each second, and kills. */
class CampaignTrackingTest {
    /**
     * Assigned only once ChronicleGame.start returns, so it stays null when a start throws.
     */
    Host host;

    /**
     * Checks both host and server for null, so a failed start is not hidden behind a
     * NullPointerException here.
     */
    @AfterEach
    void stop() { if (host != null && host.server != null) host.stopServer(); }

    /**
     * Listeners on the global bus run inside the post call, so counts can be read right after it;
     * the event itself is handed back.
     */
    static <E extends Event> E post(E event) { return NeoForge.EVENT_BUS.post(event); }

    @Test
    void recordsFoodsContainersRepairsTheJukeboxAndThePlacesSeen() throws Exception {
        host = ChronicleGame.start("Gobta");
        ServerPlayer player = host.player;
        ServerLevel overworld = host.server.overworld();
        // Bread is eaten twice among four foods, so the distinct kinds are bread, apple and cooked
        // beef, and foods ends at exactly 3.
        for (Item food : List.of(Items.BREAD, Items.APPLE, Items.BREAD, Items.COOKED_BEEF)) post(new LivingEntityUseItemEvent.Finish(player, new ItemStack(food)));

        // The same menu is opened and closed twice; storage still ends at 1, with a diamond added
        // to the inventory only during the second visit.
        AbstractContainerMenu chest = new AbstractContainerMenu(7) {};
        post(new PlayerContainerEvent.Open(player, chest));
        post(new PlayerContainerEvent.Close(player, chest));
        post(new PlayerContainerEvent.Open(player, chest));
        player.getInventory().add(new ItemStack(Items.DIAMOND));
        post(new PlayerContainerEvent.Close(player, chest));
        post(new AnvilRepairEvent(player));

        // The player puts a disc into a jukebox: the click, then the jukebox block's use.
        BlockPos at = new BlockPos(2, 64, 0);
        overworld.setBlockAndUpdate(at, Blocks.JUKEBOX.defaultBlockState());
        JukeboxBlockEntity jukebox = new JukeboxBlockEntity(at, Blocks.JUKEBOX.defaultBlockState());
        overworld.setBlockEntity(jukebox);
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(Items.MUSIC_DISC_CAT));
        // The click is posted while the disc is still in the main hand; only afterwards does the
        // jukebox take a one-item copy and the held stack lose it.
        post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, at));
        jukebox.setTheItem(player.getMainHandItem().copyWithCount(1));
        player.getMainHandItem().shrink(1);

        // Twenty ticks make one second of sampling; biomes ends at 2, so the biome seen here
        // before setBiome counts along with the forest.
        host.tick(20);
        overworld.setBiome(Biomes.FOREST);
        // A structure registered under this id and referenced from chunk (0, 0), where the player
        // stands, gives structures its single count at the next sample.
        Structure village = Registry.register(host.server.registryAccess().registryOrThrow(Registries.STRUCTURE), "minecraft:village_plains", new Structure());
        overworld.getChunk(0, 0).addReferenceForStructure(village, ChunkPos.asLong(0, 0));
        host.tick(20);
        // Entering the realm after the overworld makes realms 2, the two dimensions the rule
        // lists.
        player.teleportTo(host.server.getLevel(CampaignTrials.REALM), 0.5, 80, 0.5, 0, 0);
        host.tick(20);

        Map<String, Long> expected = Map.of("foods", 3L, "storage", 1L, "repair", 1L, "jukebox", 1L, "realms", 2L, "biomes", 2L, "structures", 1L);
        // The objective name is the failure message, so a mismatch says which count is off.
        expected.forEach((objective, count) -> assertEquals(count, ChronicleGame.count(player, "w_life", objective), objective));
    }

    /**
     * Kill credit waits for the next tick and goes to the player behind the damage: a tamed
     * animal's owner, a projectile's shooter, or the victim's kill credit. Nobody's pet and
     * owned victims earn nothing.
     */
    @Test
    void killCreditFollowsTheOwnerChainOnTheNextTick() throws Exception {
        host = ChronicleGame.start("Ranga");
        ServerPlayer player = host.player;
        ServerLevel world = host.server.overworld();
        // Both are wolves, but only pet gets an owner; stray stays ownerless.
        TamableAnimal pet = ChronicleGame.spawn(world, "wolf", 3, 64, 0), stray = ChronicleGame.spawn(world, "wolf", 4, 64, 0);
        pet.tame(player);
        Projectile arrow = ChronicleGame.spawn(world, "arrow", 1, 65, 0);
        arrow.setOwner(player);
        // Each call spawns a fresh zombie and deals it 100 mob_attack damage caused by the given
        // killer, enough to kill it in one hit.
        Consumer<Entity> zombieKilledBy = killer -> ChronicleGame.<LivingEntity>spawn(world, "zombie", 5, 64, 5).hurt(ChronicleGame.damage(world, "mob_attack", killer), 100);

        zombieKilledBy.accept(pet);
        assertEquals(0, ChronicleGame.count(player, "k_hunt", "zombies"));
        host.tick(1);
        assertEquals(1, ChronicleGame.count(player, "k_hunt", "zombies"));
        zombieKilledBy.accept(arrow);
        LivingEntity fallen = ChronicleGame.spawn(world, "zombie", 5, 64, 5);
        fallen.setLastHurtByMob(player);
        // The damage has no cause, so the credit can only come from the player recorded as the
        // zombie's last attacker.
        fallen.hurt(ChronicleGame.damage(world, "generic", null), 100);
        zombieKilledBy.accept(stray);
        host.tick(1);
        // One earlier kill plus the arrow kill plus the fallen zombie makes 3; the stray wolf's
        // kill adds nothing.
        assertEquals(3, ChronicleGame.count(player, "k_hunt", "zombies"));

        // With base damage 100 each swing kills a wolf outright.
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(100);
        player.attack(pet);
        player.attack(stray);
        host.tick(1);
        // Two wolves die but wolves is 1, because the pet the player owns earns nothing.
        assertEquals(1, ChronicleGame.count(player, "k_hunt", "wolves"));
    }
}
