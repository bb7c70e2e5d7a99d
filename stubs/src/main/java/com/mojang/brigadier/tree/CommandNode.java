// Stand-in for the Brigadier library's CommandNode (own small implementation, not Mojang's code).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.*;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.*;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    // A source that fails the requirement does not see this node (nor anything under it).
    public boolean canUse(S source) { return requirement.test(source); }

    // Adding a child whose name is taken merges it into the existing one: a non-null command replaces the old
    // command, its children are merged recursively, and the existing node's requirement stays.
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child");
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) existing.command = node.getCommand();
        for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
    }

    // Candidates for the text at the reader: the literal named by the next word (if any), then every argument child.
    public List<CommandNode<S>> getRelevantNodes(StringReader reader) {
        List<CommandNode<S>> relevant = new ArrayList<>();
        String text = reader.getString();
        int end = text.indexOf(' ', reader.getCursor());
        CommandNode<S> literal = children.get(text.substring(reader.getCursor(), end < 0 ? text.length() : end));
        if (literal instanceof LiteralCommandNode) relevant.add(literal);
        for (CommandNode<S> child : children.values()) if (child instanceof ArgumentCommandNode) relevant.add(child);
        return relevant;
    }

    public abstract String getName();

    public abstract void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException;

    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;
}
