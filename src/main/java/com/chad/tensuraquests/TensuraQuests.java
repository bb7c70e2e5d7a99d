/*
 * Mod entry point that, on construction, registers the common config file and wires up networking,
 * campaign support, the quest engine and the commands. Client setup is added only on the client
 * distribution.
 */
package com.chad.tensuraquests;

import com.chad.tensuraquests.campaign.CampaignSupport;
import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.network.QuestNetwork;
import com.chad.tensuraquests.server.QuestConfig;
import com.chad.tensuraquests.server.QuestEngine;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TensuraQuests.MODID)
public final class TensuraQuests {
    public static final String MODID = "tensura_quests";
    public static final Logger LOG = LoggerFactory.getLogger("TensuraQuests");

    public TensuraQuests(IEventBus bus, ModContainer container, Dist dist) {
        container.registerConfig(ModConfig.Type.COMMON, QuestConfig.SPEC, "tensura_quests-server.toml");
        QuestNetwork.init(bus);
        new CampaignSupport(dist);
        // The engine receives QuestNetwork::sendSnapshot as the callback it uses to push snapshots
        // out.
        QuestEngine.init(QuestNetwork::sendSnapshot);
        QuestCommands.init(bus);

        if (dist.isClient()) {
            QuestClient.init(bus);
        }
    }

    /**
     * Builds a ResourceLocation in this mod's namespace; for example, id("x") gives
     * tensura_quests:x.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
