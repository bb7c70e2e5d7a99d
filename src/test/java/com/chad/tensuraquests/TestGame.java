package com.chad.tensuraquests;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.chad.tensuraquests.model.QuestSnapshot;
import com.chad.tensuraquests.network.QuestNetwork;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

/**
 * Starts the mod once per test JVM (surefire forks one JVM per test class) on the stand-in host,
 * in a temporary game directory, the way the example does.
 */
final class TestGame {
    private static Host host;

    private TestGame() {}

    /** Live edits turned on in config/tensura_quests-server.toml. */
    static final String LIVE_EDITS = "enabled-live-edits = true\n";

    static Host host(Dist dist) throws Exception { return host(dist, ""); }

    /**
     * The first call writes config/tensura_quests-server.toml, which the mod reads when it is
     * constructed, then constructs the mod; later calls return the same host.
     */
    static synchronized Host host(Dist dist, String serverConfig) throws Exception {
        if (host == null) {
            Path dir = Files.createTempDirectory("tquests-game");
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/tensura_quests-server.toml"), serverConfig, StandardCharsets.UTF_8);
            host = new Host(dir, dist);
        }
        return host;
    }

    static Path book(Host host) { return host.gameDir.resolve("config/tensura_quests/quests.json"); }

    /** Writes the quest book the next server start or reload reads. */
    static void writeBook(Host host, String json) throws Exception {
        Path file = book(host);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json, StandardCharsets.UTF_8);
    }

    /** The newest journal snapshot the player was sent, unpacked as the client does. */
    static QuestSnapshot latest(ServerPlayer player) {
        for (int i = player.payloads.size() - 1; i >= 0; i--)
            if (player.payloads.get(i) instanceof QuestNetwork.State state) return Host.snapshot(state);
        throw new AssertionError("No snapshot sent to " + player.getGameProfile().getName());
    }
}
