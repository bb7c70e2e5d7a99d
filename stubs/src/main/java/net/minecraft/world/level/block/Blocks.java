// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (not the game's code): a small set of vanilla blocks
// and block tags.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = register("air", false, false), STONE = solid("stone"), COBBLESTONE = solid("cobblestone"),
            DIRT = solid("dirt"), GRASS_BLOCK = solid("grass_block"), OAK_LOG = solid("oak_log"), BIRCH_LOG = solid("birch_log"),
            OAK_PLANKS = solid("oak_planks"), WHITE_WOOL = solid("white_wool"), STONE_BRICKS = solid("stone_bricks"),
            MAGMA_BLOCK = solid("magma_block"), CRAFTING_TABLE = solid("crafting_table"), FURNACE = solid("furnace"),
            JUKEBOX = solid("jukebox"), CHEST = register("chest", false, false), TORCH = register("torch", false, false),
            CAMPFIRE = register("campfire", false, false), SOUL_CAMPFIRE = register("soul_campfire", false, false),
            FIRE = register("fire", false, false), SOUL_FIRE = register("soul_fire", false, false),
            WATER = register("water", false, true), LAVA = register("lava", false, true);

    static {
        Registry.tag(BuiltInRegistries.BLOCK, "minecraft:logs", OAK_LOG, BIRCH_LOG);
        Registry.tag(BuiltInRegistries.BLOCK, "minecraft:logs_that_burn", OAK_LOG, BIRCH_LOG);
        Registry.tag(BuiltInRegistries.BLOCK, "minecraft:planks", OAK_PLANKS);
        Registry.tag(BuiltInRegistries.BLOCK, "minecraft:wool", WHITE_WOOL);
        Registry.tag(BuiltInRegistries.BLOCK, "minecraft:dirt", DIRT, GRASS_BLOCK);
        Registry.tag(BuiltInRegistries.BLOCK, "minecraft:base_stone_overworld", STONE);
        Registry.tag(BuiltInRegistries.BLOCK, "minecraft:campfires", CAMPFIRE, SOUL_CAMPFIRE);
        Registry.tag(BuiltInRegistries.BLOCK, "minecraft:fire", FIRE, SOUL_FIRE);
    }

    private Blocks() {}

    private static Block solid(String id) { return register(id, true, false); }

    private static Block register(String id, boolean sturdy, boolean liquid) { return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + id, new Block(sturdy, liquid)); }
}
