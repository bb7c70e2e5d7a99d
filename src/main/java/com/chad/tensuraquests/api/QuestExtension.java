/*
 * Hook interface for add-ons in which every method has a default, so implementers override only
 * what they need. QuestExtensions calls these hooks on each registered extension.
 */
package com.chad.tensuraquests.api;

import com.chad.tensuraquests.model.QuestBook;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public interface QuestExtension {
    /**
     * A reload is prepared and then either committed or closed; close is how uncommitted
     * preparation is rolled back, and NONE does nothing either way.
     */
    interface Reload extends AutoCloseable {
        Reload NONE = () -> {};

        default void commit() {}

        @Override
        void close();
    }

    default Reload prepareReload(MinecraftServer server, QuestBook book) throws Exception {
        return Reload.NONE;
    }

    default void stopped() {}

    default void login(ServerPlayer player) {}

    default void tick(MinecraftServer server) {}

    /**
     * A null return means no answer, which lets the next extension respond instead.
     */
    default Long value(ServerPlayer player, QuestBook.Objective objective, QuestBook.Quest quest) {
        return null;
    }

    default Boolean itemMatches(ItemStack stack, String target) {
        return null;
    }

    default void beforeClaim(ServerPlayer player, QuestBook.Quest quest) {}

    default boolean death(LivingDeathEvent event) {
        return false;
    }

    default boolean request(ServerPlayer player, String action, String id, String extra) {
        return false;
    }
}
