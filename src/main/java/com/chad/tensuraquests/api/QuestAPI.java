/*
 * Static facade for other mods in which each method forwards its arguments unchanged to the
 * matching QuestEngine method and returns that method's result, so all state and rules live in the
 * engine. The provider setters install team and party lookups. The team join and leave hooks, the
 * migration calls and the credit methods let callers report membership changes and progress.
 */
package com.chad.tensuraquests.api;

import com.chad.tensuraquests.server.QuestEngine;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class QuestAPI {
    private QuestAPI() {}

    public static void setTeamProvider(QuestTeamProvider provider) {
        QuestEngine.setTeamProvider(provider);
    }

    /**
     * Kept separate from setTeamProvider; the engine decides which of the two it consults.
     */
    public static void setNativeTeamProvider(QuestTeamProvider provider) {
        QuestEngine.setNativeTeamProvider(provider);
    }

    public static void setPartyProvider(QuestPartyProvider provider) {
        QuestEngine.setPartyProvider(provider);
    }

    public static boolean migrateLegacyTeamProgress(ServerPlayer player) {
        return QuestEngine.migrateLegacyTeamProgress(player);
    }


    public static QuestJoinAssessment inspectTeamJoin(ServerPlayer player, String teamId) {
        return QuestEngine.inspectTeamJoin(player, teamId);
    }

    public static boolean beforeTeamJoin(ServerPlayer player, String teamId, boolean confirmedReplacement) {
        return QuestEngine.beforeTeamJoin(player, teamId, confirmedReplacement);
    }

    public static void seedTeamProgress(ServerPlayer player, String teamId) {
        QuestEngine.seedTeamProgress(player, teamId);
    }

    public static void beforeTeamLeave(ServerPlayer player) {
        QuestEngine.beforeTeamLeave(player);
    }

    /**
     * Works from the server and a UUID instead of a ServerPlayer, so it can be called for a player
     * who is not online.
     */
    public static void beforeOfflineTeamLeave(MinecraftServer server, UUID player, String teamId) {
        QuestEngine.beforeOfflineTeamLeave(server, player, teamId);
    }

    public static void migratePersistentTeamIdentity(MinecraftServer server, UUID leader, Collection<UUID> members) {
        QuestEngine.migratePersistentTeamIdentity(server, leader, members);
    }

    public static boolean hasMigratedPersistentTeamIdentity(MinecraftServer server, UUID identityId) {
        return QuestEngine.hasMigratedPersistentTeamIdentity(server, identityId);
    }

    public static void teamMembershipChanged(ServerPlayer player) {
        QuestEngine.teamMembershipChanged(player);
    }

    /**
     * Unlike the progress command, this applies no bound, and the amount reaches the engine
     * exactly as given.
     */
    public static void credit(ServerPlayer player, String questId, String objectiveId, long amount) {
        QuestEngine.credit(player, questId, objectiveId, amount);
    }

    public static void creditCustom(ServerPlayer player, String key, long amount) {
        QuestEngine.creditCustom(player, key, amount);
    }
}
