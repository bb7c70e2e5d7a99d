// Stand-in for Minecraft's net.minecraft.commands.Commands (not the game's code): the server's command dispatcher. It holds only
// what RegisterCommandsEvent listeners register (no vanilla commands).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs the command (a leading "/" is dropped); a syntax error (with a context line) or a failing command becomes failure lines for the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            dispatcher.execute(dispatcher.parse(command, source));
        } catch (CommandSyntaxException error) {
            source.sendFailure(Component.literal(error.getRawMessage().getString()));
            if (error.getInput() != null && error.getCursor() >= 0) {
                int at = Math.min(error.getInput().length(), error.getCursor());
                source.sendFailure(Component.literal((at > 10 ? "..." : "") + error.getInput().substring(Math.max(0, at - 10)) + "<--[HERE]"));
            }
        } catch (Exception error) {
            LOGGER.error("Command exception: /{}", command, error);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
