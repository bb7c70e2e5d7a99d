// Stand-in for Minecraft's net.minecraft.world.item.JukeboxSongPlayer (not the game's code): whether a jukebox's song is playing.
package net.minecraft.world.item;

public class JukeboxSongPlayer {
    private boolean playing;

    public boolean isPlaying() { return playing; }
    /** The stand-in's play and stop. */
    public void setPlaying(boolean playing) { this.playing = playing; }
}
