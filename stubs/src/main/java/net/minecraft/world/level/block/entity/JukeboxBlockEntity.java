// Stand-in for Minecraft's net.minecraft.world.level.block.entity.JukeboxBlockEntity (not the game's code): a jukebox holding a disc; its song player plays while it holds a music disc.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSongPlayer;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private final JukeboxSongPlayer songPlayer = new JukeboxSongPlayer();

    public JukeboxBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public JukeboxSongPlayer getSongPlayer() { return songPlayer; }
    /** What the jukebox block's use does with a disc: plays its song (the stand-in's songs are the #minecraft:music_discs). */
    public void setTheItem(ItemStack stack) {
        songPlayer.setPlaying(stack.is(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("music_discs"))));
    }
}
