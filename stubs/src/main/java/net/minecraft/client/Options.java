// Stand-in for Minecraft's net.minecraft.client.Options (not the game's code): the client settings the mod reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
