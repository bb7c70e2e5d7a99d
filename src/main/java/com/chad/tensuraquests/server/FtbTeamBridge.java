/*
 * Looks up a player's FTB Teams party-team id entirely through reflection, so the mod runs with or
 * without FTB Teams installed. Presence is probed once at class load, and every lookup failure
 * collapses to an empty result.
 */
package com.chad.tensuraquests.server;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

/**
 * Isolated optional FTB Teams bridge. The mod is not a compile-time dependency; if it is absent or
 * its API changes incompatibly, no team id is returned.
 */
final class FtbTeamBridge {
    private static final boolean PRESENT = present();

    private static boolean present() {
        try {
            Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            return true;
        } catch (ClassNotFoundException | LinkageError error) {
            return false;
        }
    }

    /**
     * Walks from FTBTeamsAPI.api() to the manager and then the player's team. Only party teams
     * count, giving "ftb:" plus the team id. A null Boolean, which fails on unboxing, or any
     * reflective or runtime error yields empty.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Optional<String> teamId(ServerPlayer player) {
        if (!PRESENT) return Optional.empty();
        try {
            Object api = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI").getMethod("api").invoke(null);
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API");
            // While the manager is not loaded, no team is reported.
            if (!(Boolean) apiClass.getMethod("isManagerLoaded").invoke(api)) return Optional.empty();
            Object manager = apiClass.getMethod("getManager").invoke(api);
            Optional<?> team = (Optional<?>) Class.forName("dev.ftb.mods.ftbteams.api.TeamManager")
                    .getMethod("getTeamForPlayer", ServerPlayer.class).invoke(manager, player);
            if (team.isEmpty()) return Optional.empty();
            Class<?> teamClass = Class.forName("dev.ftb.mods.ftbteams.api.Team");
            Object value = team.get();
            if (!(Boolean) teamClass.getMethod("isPartyTeam").invoke(value)) return Optional.empty();
            return Optional.of("ftb:" + teamClass.getMethod("getTeamId").invoke(value));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            return Optional.empty();
        }
    }
}
