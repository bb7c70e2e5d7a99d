/*
 * Registers the custom quest-identifier argument type and builds the /tquests command tree, whose
 * subcommands read their arguments from the Brigadier context and hand them to QuestEngine or
 * QuestNetwork. init must run during mod construction, because it queues the argument type on the
 * mod bus and subscribes register to the game bus, which later fires RegisterCommandsEvent. claim,
 * complete, track, untrack and check act on the command source's own player. reload, reset,
 * force_complete, progress and opening for a named player require permission level 2. Boolean
 * engine results become a command result of 1 or 0.
 */
package com.chad.tensuraquests;

import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.network.QuestNetwork;
import com.chad.tensuraquests.server.QuestEngine;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.synchronization.ArgumentTypeInfo;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.commands.synchronization.SingletonArgumentInfo;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class QuestCommands {
    private QuestCommands() {}

    public static void init(IEventBus modBus) {
        DeferredRegister<ArgumentTypeInfo<?, ?>> registry =
                DeferredRegister.create(Registries.COMMAND_ARGUMENT_TYPE, TensuraQuests.MODID);

        // Binding the class to a context-free singleton info lets the server describe this
        // argument when it sends the command tree to clients; the supplier runs only when the
        // deferred registry fires.
        registry.register("identifier", () -> ArgumentTypeInfos.registerByClass(
                QuestIdentifierArgument.class,
                SingletonArgumentInfo.contextFree(QuestIdentifierArgument::new)));

        // If the deferred register is not attached to the mod bus, the entry above is never
        // registered.
        registry.register(modBus);

        // Commands go on the game bus rather than the mod bus, because that is where
        // RegisterCommandsEvent is posted.
        NeoForge.EVENT_BUS.addListener(QuestCommands::register);
    }

    /**
     * Builds a fresh "quest" node for each subcommand. Suggestions read QuestEngine.book() at
     * request time, so they follow the currently loaded definitions rather than those present at
     * registration.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> questId() {
        return Commands.argument("quest", new QuestIdentifierArgument())
                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                        QuestEngine.book().quests().stream().map(QuestBook.Quest::id), builder));
    }

    private static void register(RegisterCommandsEvent event) {
        // getPlayerOrException fails the command with an error when it runs from the console or a
        // command block, so every branch using it needs a player source.
        var root = Commands.literal("tquests")
                .executes(context -> {
                    QuestNetwork.open(context.getSource().getPlayerOrException());
                    return 1;
                });

        root.then(Commands.literal("open")
                .executes(context -> {
                    QuestNetwork.open(context.getSource().getPlayerOrException());
                    return 1;
                })
                .then(Commands.argument("player", EntityArgument.player())
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            QuestNetwork.open(EntityArgument.getPlayer(context, "player"));
                            return 1;
                        })));

        root.then(Commands.literal("claim")
                .then(questId().executes(context -> QuestEngine.claim(
                        context.getSource().getPlayerOrException(),
                        StringArgumentType.getString(context, "quest")) ? 1 : 0)));

        root.then(Commands.literal("complete")
                .then(questId().executes(context -> QuestEngine.complete(
                        context.getSource().getPlayerOrException(),
                        StringArgumentType.getString(context, "quest")) ? 1 : 0)));

        root.then(Commands.literal("track")
                .then(questId().executes(context -> QuestEngine.track(
                        context.getSource().getPlayerOrException(),
                        StringArgumentType.getString(context, "quest")) ? 1 : 0)));

        // untrack takes no argument and reuses QuestEngine.track, passing an empty id in place of
        // a quest.
        root.then(Commands.literal("untrack")
                .executes(context -> QuestEngine.track(
                        context.getSource().getPlayerOrException(), "") ? 1 : 0));

        // The objective id is parsed with the same identifier rules as quests but offers no
        // suggestions.
        root.then(Commands.literal("check")
                .then(questId().then(Commands.argument("objective", new QuestIdentifierArgument())
                        .executes(context -> QuestEngine.check(
                                context.getSource().getPlayerOrException(),
                                StringArgumentType.getString(context, "quest"),
                                StringArgumentType.getString(context, "objective")) ? 1 : 0))));

        // Without a tag every quest is listed; tag suggestions are the distinct tags across all
        // loaded quests.
        root.then(Commands.literal("list")
                .executes(context -> list(context, ""))
                .then(Commands.argument("tag", new QuestIdentifierArgument())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                QuestEngine.book().quests().stream()
                                        .flatMap(quest -> quest.tags().stream())
                                        .distinct(), builder))
                        .executes(context -> list(context, StringArgumentType.getString(context, "tag")))));

        root.then(Commands.literal("reload")
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    QuestEngine.reload(context.getSource().getServer());
                    context.getSource().sendSuccess(() -> Component.literal("Tensura quest definitions reloaded."), true);
                    return 1;
                }));

        root.then(Commands.literal("reset")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(questId().executes(context -> {
                            // The success message is sent whatever reset returns, so only the
                            // command result of 1 or 0 reports whether anything was removed.
                            boolean removed = QuestEngine.reset(
                                    EntityArgument.getPlayer(context, "player"),
                                    StringArgumentType.getString(context, "quest"));
                            context.getSource().sendSuccess(() -> Component.literal(
                                    "Quest progress and reward receipts reset for the selected progress scope."), true);
                            return removed ? 1 : 0;
                        }))));

        root.then(Commands.literal("force_complete")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(questId().executes(context -> QuestEngine.adminComplete(
                                EntityArgument.getPlayer(context, "player"),
                                StringArgumentType.getString(context, "quest")) ? 1 : 0))));

        root.then(Commands.literal("progress")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(questId().then(Commands.argument("objective", new QuestIdentifierArgument())
                                .then(Commands.argument("amount", LongArgumentType.longArg(1, 1_000_000_000L))
                                        .executes(context -> QuestEngine.credit(
                                                EntityArgument.getPlayer(context, "player"),
                                                StringArgumentType.getString(context, "quest"),
                                                StringArgumentType.getString(context, "objective"),
                                                LongArgumentType.getLong(context, "amount")) ? 1 : 0))))));

        // The tree is registered as a single root literal, so every subcommand must be attached
        // before this call.
        event.getDispatcher().register(root);
    }

    /**
     * Prints one line per matching quest as "id — title [tags]" and returns the match count. For
     * example, tag "story" carried by two quests gives 2, and a tag no quest carries gives 0.
     */
    private static int list(CommandContext<CommandSourceStack> context, String tag) {
        var quests = QuestEngine.book().quests().stream()
                .filter(quest -> tag.isEmpty() || quest.tags().contains(tag))
                .toList();

        for (var quest : quests) {
            // Passing false keeps these lines out of the broadcast to other operators.
            context.getSource().sendSuccess(() -> Component.literal(
                    quest.id() + " — " + quest.title() + " [" + String.join(", ", quest.tags()) + "]"), false);
        }

        return quests.size();
    }
}
