// Stand-in for Minecraft's net.minecraft.client.server.IntegratedServer (not the game's code): the in-process singleplayer server.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    /** Stand-in constructor, as MinecraftServer(Path worldDir). */
    public IntegratedServer(Path worldDir) { super(worldDir); }
}
