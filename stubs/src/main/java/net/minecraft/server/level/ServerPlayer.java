// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (not the game's code): a connected player. It keeps what it is
// sent: chat lines in messages, network payloads in payloads.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public final List<Component> messages = new ArrayList<>();
    public final List<CustomPacketPayload> payloads = new ArrayList<>();
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;

    /** Placed at the level's shared spawn. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, level.getSharedSpawnPos(), 0, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    /**
     * Only the field changes here, while the game also updates the player's abilities and tells
     * clients the new mode; the result still matches, false when the mode was already set.
     */
    public boolean setGameMode(GameType mode) { boolean changed = mode != gameMode; gameMode = mode; return changed; }
    @Override protected int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; } // stand-in host hook (the game reads the ops list)
    public PlayerAdvancements getAdvancements() { return advancements; }
    public ServerStatsCounter getStats() { return stats; }

    @Override public void sendSystemMessage(Component message) { messages.add(message); }
    /**
     * actionBar is ignored, so action-bar text lands in messages like chat, while the game shows
     * it above the hotbar and not in chat.
     */
    @Override public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, serverLevel(), getPermissionLevel(), getName().getString(), server, this); }

    /** Moves the player, into another level when it differs. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) { level().removeEntity(this); level.addFreshEntity(this); }
        moveTo(x, y, z, yRot, xRot);
    }
}
