// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (not the game's code): a server on one thread that the host drives
// tick by tick. Console output is kept in messages. The overworld's game time is kept in the world folder's level.dat, as SNBT text
// ({Time:<ticks>L}), so a later server on the same folder runs on from the same clock.
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    public final List<Component> messages = new ArrayList<>();
    private final Path worldDir;
    private final long savedGameTime;
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.builtin();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private List<Runnable> tasks = new ArrayList<>();
    private Thread serverThread = Thread.currentThread();
    private int tickCount;

    /** stand-in host hook: a server on the world folder with the overworld, the nether and the end. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        savedGameTime = readGameTime(this.worldDir.resolve("level.dat"));
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) addLevel(key);
    }

    /** stand-in host hook: adds a level (for example a datapack dimension). */
    public ServerLevel addLevel(ResourceKey<Level> key) { return levels.computeIfAbsent(key, k -> new ServerLevel(this, worldDir, k)); }

    /** stand-in host hook: posts RegisterCommandsEvent, then ServerStartingEvent. */
    public void start() {
        serverThread = Thread.currentThread();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    /** stand-in host hook: one tick: the count, each level (clock and entities), the tasks queued before it, then ServerTickEvent.Post. */
    public void tickServer() {
        serverThread = Thread.currentThread();
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        List<Runnable> due = tasks;
        tasks = new ArrayList<>();
        due.forEach(Runnable::run);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** stand-in host hook: logs every player out, saves every level's data storage and the game time, then posts ServerStoppedEvent. */
    public void stop() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.logout(player);
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("Time", overworld().getGameTime());
        try { Files.writeString(Files.createDirectories(worldDir).resolve("level.dat"), levelData.toString(), StandardCharsets.UTF_8); }
        catch (IOException error) { LOGGER.error("Could not save level.dat", error); }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** The Time that level.dat holds, or 0 for a new world. */
    private static long readGameTime(Path file) {
        if (!Files.exists(file)) return 0;
        try { return TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8)).getLong("Time"); }
        catch (Exception error) { LOGGER.error("Could not read {}", file, error); return 0; }
    }

    /** Runs the task at once on the server thread; from another thread, queues it for the next tick. */
    public void execute(Runnable task) { if (isSameThread()) task.run(); else tell(new TickTask(tickCount, task)); }
    /** Queues the task for the next tick, even from the server thread. */
    public void tell(TickTask task) { tasks.add(task); }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }
    public int getTickCount() { return tickCount; }
    /** stand-in host hook: the game time level.dat held when this server was made; each level's clock starts there. */
    public long savedGameTime() { return savedGameTime; }
    public long getWorldSeed() { return worldDir.toString().hashCode(); }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Set<ResourceKey<Level>> levelKeys() { return Collections.unmodifiableSet(levels.keySet()); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, overworld(), 4, "Server", this, null); }
    @Override public void sendSystemMessage(Component message) { messages.add(message); LOGGER.info(message.getString()); }
}
