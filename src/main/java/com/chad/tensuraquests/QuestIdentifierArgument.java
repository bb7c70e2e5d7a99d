/*
 * Brigadier argument that reads one whitespace-delimited token and accepts it only if it is 1 to
 * 128 characters of lowercase letters, digits, _, ., :, / or -.
 */
package com.chad.tensuraquests;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class QuestIdentifierArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(
            Component.literal("Expected a quest identifier (lowercase letters, numbers, _, ., :, / or -)."));

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();

        // The whole token is consumed before it is checked, so "Tensura:Arrival" is read in full
        // and then rejected for its capitals.
        while (reader.canRead() && !Character.isWhitespace(reader.peek())) {
            reader.skip();
        }

        String value = reader.getString().substring(start, reader.getCursor());

        if (!value.matches("[a-z0-9_.:/-]{1,128}")) {
            // Rewinding makes the error point at the start of the bad token.
            reader.setCursor(start);
            throw INVALID.createWithContext(reader);
        }

        return value;
    }

    @Override
    public Collection<String> getExamples() {
        return List.of("first_steps", "tensura:arrival", "chapter/quest");
    }
}
