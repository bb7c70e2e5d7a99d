package com.chad.tensuraquests;

import com.chad.tensuraquests.network.QuestNetwork;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

/**
 * The campaign on the stand-in host: a book whose quests carry the ids the campaign code asks for,
 * the campaign.json beside it, and a server whose structure registry holds minecraft:ancient_city
 * (a pack's worldgen) and, when asked, the realm dimensions a pack's datapack adds.
 */
final class CampaignGame {
    static final ResourceKey<Level> CHRONICLE = dimension("tensura_quests:chronicle"), CHRONICLE_OCEAN = dimension("tensura_quests:chronicle_ocean");
    static final String RULES = """
            {"schemaVersion": 1, "id": "unwritten_accord",
             "rules": {
               "twom:tutorial/journal": {"kind": "event"}, "twom:trial/entered": {"kind": "event"}, "twom:contract/survey": {"kind": "event"},
               "twom:practice/barrier": {"kind": "event"},
               "twom:home/set": {"kind": "home_set"}, "twom:home/named": {"kind": "home_named"}, "twom:home/return": {"kind": "home_return"},
               "twom:explore/ancient_city": {"kind": "structure", "structure": "minecraft:ancient_city"},
               "twom:explore/outside_city": {"kind": "outside_structure", "structure": "minecraft:ancient_city"},
               "twom:explore/nether_biomes": {"kind": "biomes", "dimension": "minecraft:the_nether", "namespace": "minecraft"},
               "twom:explore/structures": {"kind": "structures"},
               "twom:explore/realms": {"kind": "dimensions", "dimensions": ["minecraft:the_nether", "minecraft:the_end", "tensura_quests:chronicle"]},
               "twom:path/echoes_done": {"kind": "quests", "quests": ["m5_echoes"]},
               "twom:alchemy/healing": {"kind": "potion", "potion": "minecraft:healing"},
               "twom:collect/logs": {"kind": "distinct_items", "tag": "minecraft:logs"},
               "twom:boss/b_zombie": {"kind": "boss", "boss": "b_zombie"},
               "twom:social/team": {"kind": "team"},
               "twom:mods/claim": {"kind": "claim"}, "twom:mods/prestige": {"kind": "prestige"}, "twom:mods/ultimate": {"kind": "ultimate"},
               "twom:mods/schools": {"kind": "schools"}, "twom:mods/affix": {"kind": "affix"}, "twom:mods/race": {"kind": "race_prestige"},
               "twom:mods/arts": {"kind": "all_arts"}, "twom:mods/familiar": {"kind": "familiar"}},
             "bosses": {"b_zombie": {"entity": "minecraft:zombie", "entities": ["minecraft:zombie"]}},
             "rematches": {}}
            """;
    static final List<String> QUESTS = List.of(
            quest("t_journal", "accord", "twom:tutorial/journal"), quest("m1_hearth", "accord", "twom:home/set", "twom:home/named", "twom:home/return"),
            quest("r_survey", "accord", "twom:contract/survey"), quest("m5_echoes", "accord", "twom:trial/entered"),
            quest("m7_hell", "accord", "twom:trial/entered"), quest("m3_labyrinth", "accord", "twom:trial/entered"),
            quest("b_memoires", "accord", "twom:trial/entered"), quest("m8_prepare", "accord", "twom:trial/entered"), quest("m9_breach", "accord", "twom:practice/barrier"),
            quest("m7_spiritlesson", "accord", "twom:trial/entered"), quest("m2_catacombs", "accord", "twom:explore/ancient_city"),
            quest("p_logs", "personal", "twom:collect/logs"),
            quest("v_values", "values", "twom:trial/entered", "twom:home/set", "twom:home/named", "twom:home/return", "twom:explore/ancient_city",
                    "twom:explore/outside_city", "twom:explore/nether_biomes", "twom:explore/structures", "twom:explore/realms", "twom:path/echoes_done",
                    "twom:alchemy/healing", "twom:collect/logs", "twom:boss/b_zombie", "twom:social/team", "twom:mods/claim", "twom:mods/prestige",
                    "twom:mods/ultimate", "twom:mods/schools", "twom:mods/affix", "twom:mods/race", "twom:mods/arts", "twom:mods/familiar"));
    static final String BOOK = book(QUESTS);

    private CampaignGame() {}

    static ResourceKey<Level> dimension(String id) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)); }

    /** A quest with one custom objective a target (objective ids are the targets' last path parts); p_logs needs 2, v_values up to 100. */
    static String quest(String id, String tag, String... targets) {
        List<String> objectives = new ArrayList<>();
        for (String target : targets)
            objectives.add("{\"id\":\"" + target.substring(target.lastIndexOf('/') + 1) + "\",\"type\":\"custom\",\"target\":\"" + target + "\",\"title\":\"Proof " + target
                    + "\",\"count\":" + (id.equals("p_logs") ? 2 : id.equals("v_values") ? 100 : 1) + "}");
        return "{\"id\":\"" + id + "\",\"chapter\":\"accord\",\"title\":\"Quest " + id + "\",\"tags\":[\"" + tag + "\"],\"objectives\":[" + String.join(",", objectives) + "]}";
    }

    static String book(List<String> quests) {
        return "{\"schemaVersion\":1,\"chapters\":[{\"id\":\"accord\",\"title\":\"Accord\"}],\"quests\":[" + String.join(",", quests) + "]}";
    }

    static Path rules(Host host) { return host.gameDir.resolve("config/tensura_quests/campaign.json"); }

    static void writeRules(Host host, String json) throws Exception { Files.writeString(rules(host), json, StandardCharsets.UTF_8); }

    /** Writes BOOK and RULES, starts the server (with the realm dimensions when asked) and logs the player in. */
    static Host start(Dist dist, boolean realm, String player) throws Exception {
        Host host = TestGame.host(dist);
        TestGame.writeBook(host, BOOK);
        writeRules(host, RULES);
        return restart(host, realm, player);
    }

    /** Starts a server on the same world with the files as they are, the way Host.startServer does, and logs the player in. */
    static Host restart(Host host, boolean realm, String player) {
        host.server = host.dist.isClient() ? new IntegratedServer(host.gameDir.resolve("world")) : new MinecraftServer(host.gameDir.resolve("world"));
        Registry.register(host.server.registryAccess().registryOrThrow(Registries.STRUCTURE), "minecraft:ancient_city", new Structure());
        if (realm) { host.server.addLevel(CHRONICLE); host.server.addLevel(CHRONICLE_OCEAN); }
        host.server.start();
        host.login(player);
        return host;
    }

    /** Sends a request payload from the stand-in client (the host runs on Dist.CLIENT), ticks once and returns what the player was sent (Host.sent). */
    static List<String> request(Host host, String action, String id, String extra) {
        int chat = host.player.messages.size(), sent = host.player.payloads.size();
        QuestNetwork.request(action, id, extra);
        host.tick(1);
        return host.sent(chat, sent);
    }

    /** The count the journal shows for an objective: a fresh snapshot opened as the player. */
    static long count(Host host, String quest, String objective) {
        host.run("/tquests open");
        return TestGame.latest(host.player).progress().get(quest).counts().getOrDefault(objective, 0L);
    }

    static String where(Host host) { return host.player.level().dimension().location().toString(); }
}
