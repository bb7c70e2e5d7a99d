/*
 * Wires the quest client into NeoForge. init installs network callbacks that store each
 * QuestSnapshot in state and pass its bulk receipt to the mailbox. On the mod bus it registers the
 * journal key, the shaders and a reload listener; on the game bus it adds tick, HUD render and
 * logout listeners. The journal key starts the view through QuestDrop and then sends an open
 * request. claimAll, bulkPending and takeBulkReceipt share one BulkClaimMailbox, so a new
 * claim-all waits until the previous one is answered or times out.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.BulkClaimReceipt;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.chad.tensuraquests.network.QuestNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class QuestClient {
    /**
     * Latest server snapshot; null before the first arrives and after logout, which CampaignClient
     * treats as nothing loaded.
     */
    public static QuestSnapshot state;
    private static final BulkClaimMailbox BULK = new BulkClaimMailbox();
    private static final KeyMapping JOURNAL = new KeyMapping("key.tensura_quests.journal", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J, "key.categories.tensura_quests");

    private QuestClient() { }

    public static void init(IEventBus mod) {
        QuestNetwork.receiver = snapshot -> {
            QuestClient.state = snapshot;
            // The mailbox ignores the receipt unless its id matches the pending request.
            BULK.receive(snapshot.bulkReceipt());
        };
        QuestNetwork.opener = QuestClient::show;
        // Reports -1 while no snapshot is held.
        QuestNetwork.revision = () -> state == null ? -1L : state.revision();

        mod.addListener((RegisterKeyMappingsEvent event) -> event.register(JOURNAL));
        mod.addListener((RegisterShadersEvent event) -> QuestEffects.registerShaders(event));
        mod.addListener((RegisterShadersEvent event) -> QuestLake.registerShaders(event));
        mod.addListener((RegisterShadersEvent event) -> QuestSummon.registerShaders(event));
        mod.addListener((RegisterShadersEvent event) -> QuestMimicry.registerShaders(event));
        // The icon cache and QuestType metrics are dropped on every resource reload.
        mod.addListener((RegisterClientReloadListenersEvent event) -> event.registerReloadListener((ResourceManagerReloadListener)
                (ResourceManager manager) -> {
                    QuestIcons.clearCache();
                    QuestType.clearMetrics();
                }));

        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            while (JOURNAL.consumeClick()) if (Minecraft.getInstance().player != null) open();
            QuestDrop.tick();
            QuestClientExtensions.tick();
        });
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> {
            QuestHud.render(event.getGuiGraphics());
            QuestDrop.render(event.getGuiGraphics());
        });
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            // Logout drops the snapshot, any pending claim and extension state, so none of it
            // carries into the next session.
            state = null;
            BULK.clear();
            QuestClientExtensions.clear();
            QuestEntityModels.clear();
        });
    }

    /**
     * The view starts locally at once, and the open request goes to the server afterwards.
     */
    public static void open() { show(); QuestNetwork.request("open", "", ""); }

    public static boolean bulkPending() { return BULK.pending(); }

    public static void claimAll() {
        // begin returns null while a request is pending, so repeated calls send nothing until it
        // is answered or times out.
        String id = BULK.begin();
        if (id != null) QuestNetwork.request("claim_all", id, "");
    }

    public static BulkClaimReceipt takeBulkReceipt() { return BULK.take(); }

    private static void show() {
        QuestDrop.begin();
    }
}
