// Stand-in for Minecraft's net.minecraft.world.item.Items (not the game's code): a small set of vanilla items (block
// items for Blocks' blocks) and item tags.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = block(Blocks.AIR), STONE = block(Blocks.STONE),
            DIRT = block(Blocks.DIRT), OAK_LOG = block(Blocks.OAK_LOG),
            BIRCH_LOG = block(Blocks.BIRCH_LOG), OAK_PLANKS = block(Blocks.OAK_PLANKS),
            STONE_BRICKS = block(Blocks.STONE_BRICKS), MAGMA_BLOCK = block(Blocks.MAGMA_BLOCK),
            JUKEBOX = block(Blocks.JUKEBOX), CHEST = block(Blocks.CHEST),
            CAMPFIRE = block(Blocks.CAMPFIRE), SOUL_CAMPFIRE = block(Blocks.SOUL_CAMPFIRE),
            STICK = item("stick", 64), DIAMOND = item("diamond", 64), IRON_INGOT = item("iron_ingot", 64),
            EMERALD = item("emerald", 64), BREAD = item("bread", 64), APPLE = item("apple", 64), COOKED_BEEF = item("cooked_beef", 64),
            BONE = item("bone", 64), ARROW = item("arrow", 64),
            BOOK = item("book", 64), EXPERIENCE_BOTTLE = item("experience_bottle", 64), ENDER_PEARL = item("ender_pearl", 16),
            KNOWLEDGE_BOOK = item("knowledge_book", 1), IRON_SWORD = item("iron_sword", 1),
            DIAMOND_SWORD = item("diamond_sword", 1), BOW = item("bow", 1), POTION = item("potion", 1),
            MUSIC_DISC_13 = item("music_disc_13", 1), MUSIC_DISC_CAT = item("music_disc_cat", 1);

    static {
        // Each tag holds only the listed items; the game's logs tag also holds every other log,
        // wood and stem, and its planks tag every kind of planks.
        Registry.tag(BuiltInRegistries.ITEM, "minecraft:logs", OAK_LOG, BIRCH_LOG);
        Registry.tag(BuiltInRegistries.ITEM, "minecraft:planks", OAK_PLANKS);
        Registry.tag(BuiltInRegistries.ITEM, "minecraft:music_discs", MUSIC_DISC_13, MUSIC_DISC_CAT);
    }

    private static Item item(String id, int maxStackSize) { return Registry.register(BuiltInRegistries.ITEM, "minecraft:" + id, new Item(new Item.Properties().stacksTo(maxStackSize))); }

    private static Item block(Block block) {
        Item item = Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new Item(new Item.Properties()));
        Item.BY_BLOCK.put(block, item);
        return item;
    }
}
