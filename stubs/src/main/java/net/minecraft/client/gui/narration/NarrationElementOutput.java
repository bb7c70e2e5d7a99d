// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarrationElementOutput (not the game's code): where narration text goes (type only; no narrator here).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
