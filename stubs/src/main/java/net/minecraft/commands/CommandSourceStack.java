// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (not the game's code): who runs a command, where, with which
// permission level, and where its output goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Carries no position, rotation, anchor or result callbacks, unlike Minecraft's; sendSuccess also
 * skips the source's acceptsSuccess check and the sendCommandFeedback and logAdminCommands game
 * rules, and picks operators by permission level 2 rather than the operator list.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(Component.literal("A player is required to run this command here"));
    private final CommandSource source;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel, String textName, MinecraftServer server, Entity entity) {
        this(source, level, permissionLevel, textName, server, entity, false);
    }
    private CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel, String textName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source; this.level = level; this.permissionLevel = permissionLevel; this.textName = textName;
        this.server = server; this.entity = entity; this.silent = silent;
    }

    public CommandSourceStack withPermission(int level) { return new CommandSourceStack(source, this.level, level, textName, server, entity, silent); }
    public CommandSourceStack withLevel(ServerLevel level) { return new CommandSourceStack(source, level, permissionLevel, textName, server, entity, silent); }
    /** Output of the copy goes nowhere. */
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(source, level, permissionLevel, textName, server, entity, true); }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    /** To this source unless silent; with broadcastToOps also, as "[name: text]", to the other players of level 2 and to the console. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (silent) return;
        Component line = message.get();
        source.sendSystemMessage(line);
        if (!broadcastToOps) return;
        Component notice = Component.literal("[" + textName + ": " + line.getString() + "]");
        for (ServerPlayer player : server.getPlayerList().getPlayers()) if (player != source && player.hasPermissions(2)) player.sendSystemMessage(notice);
        if (source != server) server.sendSystemMessage(notice);
    }
    /**
     * There is no acceptsFailure check on the source here, unlike Minecraft, where the source can
     * refuse failure messages.
     */
    public void sendFailure(Component message) { if (!silent) source.sendSystemMessage(message); }
}
