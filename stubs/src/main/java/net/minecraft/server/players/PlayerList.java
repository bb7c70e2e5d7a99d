// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (not the game's code): the online players.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Players who logged out, kept as the game keeps their saved data: logging in again restores them. */
    private final Map<UUID, ServerPlayer> offline = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /**
     * stand-in host hook: an offline-mode login (UUID from the name). A new player is a survivor with permission level 0 at the
     * overworld spawn; a returning one is where it left. Posts PlayerLoggedInEvent.
     */
    public ServerPlayer login(String name) { return login(name, player -> {}); }

    /** stand-in host hook: as login(name), with {@code connect} run before PlayerLoggedInEvent, as the game connects a client first. */
    public ServerPlayer login(String name, Consumer<ServerPlayer> connect) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer old = getPlayer(id);
        if (old != null) logout(old);
        ServerPlayer player = offline.remove(id);
        if (player == null) player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        players.add(player);
        player.level().addFreshEntity(player);
        connect.accept(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * stand-in host hook: a dead player comes back at full health at the overworld spawn and
     * PlayerRespawnEvent is posted. The game makes a new player object; this one is kept.
     */
    public void respawn(ServerPlayer player) {
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        player.setHealth(player.getMaxHealth());
        player.teleportTo(server.overworld(), spawn.getX() + .5, spawn.getY(), spawn.getZ() + .5, 0, 0);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /** stand-in host hook: posts PlayerLoggedOutEvent, then takes the player out of the list and its level. */
    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.level().removeEntity(player);
        offline.put(player.getUUID(), player);
    }
}
