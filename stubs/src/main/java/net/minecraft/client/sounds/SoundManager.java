// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (not the game's code): the stand-in plays no sound.
package net.minecraft.client.sounds;

public class SoundManager {
}
