// Stand-in for Minecraft's net.minecraft.client.Minecraft (not the game's code): the client singleton with a hidden GL window, the open screen,
// a player/level view of one server player, and host hooks that tick the client and render one GUI frame.
package net.minecraft.client;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.opengl.GL11;

public class Minecraft {
    public static final boolean ON_OSX = false;
    private static Minecraft instance;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new TextureTarget(window.getWidth(), window.getHeight(), true, ON_OSX);
    private final Map<ResourceLocation, FontSet> fontSets = new HashMap<>();
    /** Client resources come from the classpath: assets/<namespace>/<path>. */
    private final ResourceManager resourceManager = id -> {
        URL url = Minecraft.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    };
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private final List<Runnable> tasks = new ArrayList<>();
    private IntegratedServer singleplayerServer;
    private ServerPlayer serverPlayer;

    private Minecraft() {
        font = new Font(id -> fontSets.computeIfAbsent(id, key -> new FontSet()), false);
    }

    // stand-in host hook: makes the singleton once (a hidden 854x480 window, GUI scale 2; needs a display, e.g. xvfb-run)
    public static Minecraft start(Path gameDir) {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public SoundManager getSoundManager() { return soundManager; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }

    /** The stand-in client only joins in-process servers, so there is never a remote server entry. */
    public ServerData getCurrentServer() { return null; }

    /** Queued; runs at the start of the next tick(). */
    public void execute(Runnable task) { tasks.add(task); }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // stand-in host hook: plays as this server player; player and level are live views of it
    public void join(MinecraftServer server, ServerPlayer player) {
        singleplayerServer = server instanceof IntegratedServer integrated ? integrated : null;
        serverPlayer = player;
        level = new ClientLevel(player.serverLevel());
        this.player = new LocalPlayer(level, player);
        PacketDistributor.clientPlayer = player;
    }

    // stand-in host hook: closes the screen, posts LoggingOut, then drops the player, level and connection
    public void leave() {
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        player = null;
        level = null;
        serverPlayer = null;
        singleplayerServer = null;
        PacketDistributor.clientPlayer = null;
    }

    // stand-in host hook: one client tick (queued tasks, ClientTickEvent.Pre, screen tick, ClientTickEvent.Post)
    public void tick() {
        List<Runnable> queued = List.copyOf(tasks);
        tasks.clear();
        queued.forEach(Runnable::run);
        // A server player who changed dimension gets a new client level, as on a respawn packet.
        if (serverPlayer != null && level.source != serverPlayer.serverLevel()) {
            level = new ClientLevel(serverPlayer.serverLevel());
            player.setLevel(level);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // stand-in host hook: one GUI frame into the main target: the HUD (RenderGuiEvent.Post) when in a level, then the open
    // screen on top, as the game orders them; returns the GuiGraphics so its drawnText can be read
    public GuiGraphics renderFrame() {
        mainRenderTarget.bindWrite(true);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GuiGraphics graphics = new GuiGraphics(this, bufferSource);
        if (level != null) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (screen != null) {
            int mouseX = (int) (mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
            int mouseY = (int) (mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
            screen.renderWithTooltip(graphics, mouseX, mouseY, 0);
        }
        graphics.flush();
        return graphics;
    }
}
