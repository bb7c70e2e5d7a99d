/*
 * Single-method callback installed through QuestAPI.setPartyProvider, mapping a player to a list.
 */
package com.chad.tensuraquests.api;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface QuestPartyProvider {
    List<ServerPlayer> members(ServerPlayer player);
}
