// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData (not the game's code): a remote server entry; the stand-in client never has one.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;
}
