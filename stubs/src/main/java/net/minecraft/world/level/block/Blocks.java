// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (not the game's code): a small set of vanilla blocks
// and block tags.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = register("air", false, false), STONE = solid("stone"),
            DIRT = solid("dirt"), OAK_LOG = solid("oak_log"), BIRCH_LOG = solid("birch_log"),
            OAK_PLANKS = solid("oak_planks"), STONE_BRICKS = solid("stone_bricks"),
            MAGMA_BLOCK = solid("magma_block"),
            JUKEBOX = solid("jukebox"), CHEST = register("chest", false, false),
            CAMPFIRE = register("campfire", false, false), SOUL_CAMPFIRE = register("soul_campfire", false, false),
            FIRE = register("fire", false, false), SOUL_FIRE = register("soul_fire", false, false);

    static {
        // Here #minecraft:logs holds only the oak and birch logs and #minecraft:planks only oak
        // planks, unlike the game, whose data-pack tags list every wood kind.
        Registry.tag(BuiltInRegistries.BLOCK, "minecraft:logs", OAK_LOG, BIRCH_LOG);
        Registry.tag(BuiltInRegistries.BLOCK, "minecraft:planks", OAK_PLANKS);
    }

    private static Block solid(String id) { return register(id, true, false); }

    private static Block register(String id, boolean sturdy, boolean liquid) { return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + id, new Block(sturdy, liquid)); }
}
