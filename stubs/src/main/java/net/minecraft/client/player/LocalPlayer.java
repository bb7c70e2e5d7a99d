// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (not the game's code): the client's own player, a live view of the
// server player it plays as (same UUID and name; game mode, permissions and main hand read from it).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer server;

    /** Stand-in constructor: the game's takes the connection and stats instead of the server player. */
    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getGameProfile());
        this.server = server;
    }

    @Override public boolean isSpectator() { return server.isSpectator(); }

    @Override public boolean isCreative() { return server.isCreative(); }

    @Override public boolean hasPermissions(int level) { return server.hasPermissions(level); }

    @Override public ItemStack getMainHandItem() { return server.getMainHandItem(); }
}
