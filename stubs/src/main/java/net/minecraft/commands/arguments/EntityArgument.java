// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument (not the game's code): a single player, by name or @s
// (no other selectors).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.literal("No player was found"));
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(Component.literal("Invalid name or UUID"));

    public static EntityArgument player() { return new EntityArgument(); }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        // A UUID string is rejected here as longer than 16 characters, unlike the game, which
        // first tries the text as a UUID and only then applies the 16-character name limit.
        if (name.isEmpty() || name.length() > 16 && !name.equals("@s")) { reader.setCursor(start); throw INVALID.createWithContext(reader); }
        return name;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        ServerPlayer player = target.equals("@s") ? context.getSource().getPlayer() : context.getSource().getServer().getPlayerList().getPlayerByName(target);
        if (player == null) throw NO_PLAYERS_FOUND.create();
        return player;
    }

    @Override public Collection<String> getExamples() { return List.of("Player", "@s"); }
}
