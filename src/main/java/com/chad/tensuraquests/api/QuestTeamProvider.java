/*
 * Single-method callback installed through the QuestAPI team setters, mapping a player to an
 * optional id.
 */
package com.chad.tensuraquests.api;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface QuestTeamProvider {
    Optional<String> teamId(ServerPlayer player);
}
