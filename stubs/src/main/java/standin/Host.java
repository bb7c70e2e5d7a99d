// Stand-in for the game's launcher and NeoForge's mod loader (not their code): the example that does the host's part.
package standin;

import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.chad.tensuraquests.network.QuestNetwork;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod from its @Mod class the way NeoForge does, starts a stand-in server on a game
 * directory (config/ and world/ live there) and, on Dist.CLIENT, the stand-in client in the same
 * process. Run: Host GAME_DIR [--client], then type commands, one a line.
 */
public final class Host {
    public static final String MOD_CLASS = "com.chad.tensuraquests.TensuraQuests";
    public final Path gameDir;
    public final Dist dist;
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public MinecraftServer server;
    public ServerPlayer player;

    /** Constructs the mod and posts the registration events it listens to. */
    public Host(Path gameDir, Dist dist) throws Exception {
        this.gameDir = gameDir;
        this.dist = dist;
        FMLPaths.loadAbsolutePaths(gameDir);
        if (dist.isClient()) Minecraft.start(gameDir);
        Class<?> modClass = Class.forName(MOD_CLASS);
        String modId = modClass.getAnnotation(Mod.class).value();
        modClass.getConstructor(IEventBus.class, ModContainer.class, Dist.class).newInstance(modBus, new ModContainer(modId), dist);
        modBus.post(new RegisterEvent(Registries.COMMAND_ARGUMENT_TYPE));
        modBus.post(new RegisterPayloadHandlersEvent());
        if (dist.isClient()) {
            Minecraft minecraft = Minecraft.getInstance();
            modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
            modBus.post(new RegisterShadersEvent(minecraft.getResourceManager()));
            RegisterClientReloadListenersEvent reload = modBus.post(new RegisterClientReloadListenersEvent());
            reload.reload(minecraft.getResourceManager());
        }
    }

    /** Starts a server on GAME_DIR/world (integrated on the client): ServerStartingEvent loads the quest book. */
    public MinecraftServer startServer() {
        server = dist.isClient() ? new IntegratedServer(gameDir.resolve("world")) : new MinecraftServer(gameDir.resolve("world"));
        server.start();
        return server;
    }

    /** Logs a player in; on the client the stand-in client joins as that player before the login event, as in the game. */
    public ServerPlayer login(String name) {
        player = dist.isClient() ? server.getPlayerList().login(name, joined -> Minecraft.getInstance().join(server, joined)) : server.getPlayerList().login(name);
        return player;
    }

    public void stopServer() {
        if (dist.isClient() && Minecraft.getInstance().player != null) Minecraft.getInstance().leave();
        server.stop();
        server = null;
        player = null;
    }

    /** Ticks the server, and the client when there is one. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            if (dist.isClient()) Minecraft.getInstance().tick();
        }
    }

    /**
     * Runs a command as the player, ticks once and returns what the player was sent (see sent),
     * and on the client the open screen as "screen: <class>".
     */
    public List<String> run(String command) {
        int messages = player.messages.size(), payloads = player.payloads.size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        tick(1);
        List<String> out = sent(messages, payloads);
        if (dist.isClient() && Minecraft.getInstance().screen != null) out.add("screen: " + Minecraft.getInstance().screen.getClass().getName());
        return out;
    }

    /**
     * What the player was sent after the first {@code messages} chat lines and {@code payloads}
     * payloads: chat lines as "chat: ...", each journal snapshot as "journal: <message>".
     */
    public List<String> sent(int messages, int payloads) {
        List<String> out = new ArrayList<>();
        for (Component line : player.messages.subList(messages, player.messages.size())) out.add("chat: " + line.getString());
        for (CustomPacketPayload payload : player.payloads.subList(payloads, player.payloads.size()))
            if (payload instanceof QuestNetwork.State state) out.add("journal: " + snapshot(state).message() + (state.open() ? " (open)" : ""));
        return out;
    }

    /** Unpacks a snapshot payload as the client does: gzip JSON. */
    public static QuestSnapshot snapshot(QuestNetwork.State state) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(state.data()))) {
            return QuestBook.GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), QuestSnapshot.class);
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) { System.err.println("usage: Host GAME_DIR [--client]"); System.exit(2); }
        boolean client = args.length > 1 && args[1].equals("--client");
        Host host = new Host(Path.of(args[0]).toAbsolutePath(), client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        host.startServer();
        host.login("Dev");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            host.run(line).forEach(System.out::println);
        }
        host.stopServer();
        System.exit(0);
    }
}
