// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry (not the game's code): an element the narrator can read (marker only; no narrator here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
