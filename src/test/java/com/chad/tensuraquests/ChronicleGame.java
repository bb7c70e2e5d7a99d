package com.chad.tensuraquests;

import com.chad.tensuraquests.campaign.CampaignTrials;
import com.chad.tensuraquests.server.QuestEngine;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

/**
 * A campaign world for the trial, tracking and client tests: a book with twom: targets and its
 * campaign.json written into the game directory, and the realm dimensions, which come from a
 * pack's datapack, added to the stand-in server when a test asks for them.
 */
final class ChronicleGame {
    static final String RULES = """
            {"schemaVersion": 1, "id": "unwritten_accord",
             "rules": {
               "twom:tutorial/journal": {"kind": "event"},
               "twom:tutorial/storage": {"kind": "event"},
               "twom:trial/entered": {"kind": "event"},
               "twom:workshop/repair": {"kind": "event"},
               "twom:workshop/jukebox": {"kind": "event"},
               "twom:contract/r_guardian": {"kind": "event"},
               "twom:boss/b_wither": {"kind": "boss", "boss": "b_wither"},
               "twom:boss/b_gated": {"kind": "boss", "boss": "b_gated"},
               "twom:life/foods": {"kind": "distinct_foods"},
               "twom:explore/realms": {"kind": "dimensions", "dimensions": ["minecraft:overworld", "tensura_quests:chronicle"]},
               "twom:explore/biomes": {"kind": "biomes", "dimension": "minecraft:overworld"},
               "twom:explore/structures": {"kind": "structures"}},
             "bosses": {
               "b_wither": {"entity": "minecraft:wither", "entities": ["minecraft:wither"]},
               "b_gated": {"entity": "minecraft:zombie", "entities": ["minecraft:zombie"]}},
             "rematches": {"r_guardian": "b_wither"}}
            """;
    static final String BOOK = """
            {"schemaVersion": 1,
             "chapters": [{"id": "accord", "title": "Accord"}, {"id": "contracts", "title": "Contracts"}],
             "quests": [
               {"id": "t_journal", "chapter": "accord", "x": 3, "y": 0, "title": "Open the Journal", "tags": ["accord"],
                "objectives": [{"id": "read", "type": "custom", "target": "twom:tutorial/journal", "count": 3}]},
               {"id": "b_wither", "chapter": "accord", "x": 6, "y": 0, "title": "Wither Echo", "tags": ["accord"], "icon": {"type": "item", "value": "minecraft:diamond_sword"},
                "objectives": [{"id": "slay", "type": "custom", "target": "twom:boss/b_wither", "count": 1},
                               {"id": "enter", "type": "custom", "target": "twom:trial/entered", "count": 1}]},
               {"id": "r_guardian", "chapter": "contracts", "x": 9, "y": 0, "title": "Guardian Contract", "tags": ["accord"], "repeatable": true, "cooldownTicks": 24000,
                "objectives": [{"id": "won", "type": "custom", "target": "twom:contract/r_guardian", "count": 1},
                               {"id": "echo", "type": "custom", "target": "twom:boss/b_wither", "count": 1}]},
               {"id": "m_key", "chapter": "accord", "x": 12, "y": 0, "title": "Find the Key",
                "objectives": [{"id": "gem", "type": "item", "target": "minecraft:emerald", "count": 1}]},
               {"id": "b_gated", "chapter": "accord", "x": 15, "y": 0, "title": "Sealed Echo", "dependencies": ["m_key"],
                "objectives": [{"id": "slay", "type": "custom", "target": "twom:boss/b_gated", "count": 1}]},
               {"id": "w_life", "chapter": "accord", "x": 18, "y": 0, "title": "A Life Recorded",
                "objectives": [{"id": "foods", "type": "custom", "target": "twom:life/foods", "count": 3},
                               {"id": "storage", "type": "custom", "target": "twom:tutorial/storage", "count": 1},
                               {"id": "repair", "type": "custom", "target": "twom:workshop/repair", "count": 1},
                               {"id": "jukebox", "type": "custom", "target": "twom:workshop/jukebox", "count": 1},
                               {"id": "realms", "type": "custom", "target": "twom:explore/realms", "count": 2},
                               {"id": "biomes", "type": "custom", "target": "twom:explore/biomes", "count": 2},
                               {"id": "structures", "type": "custom", "target": "twom:explore/structures", "count": 1}]},
               {"id": "k_hunt", "chapter": "accord", "x": 21, "y": 0, "title": "The Hunt",
                "objectives": [{"id": "zombies", "type": "kill", "target": "minecraft:zombie", "count": 10},
                               {"id": "wolves", "type": "kill", "target": "minecraft:wolf", "count": 10}]}]}
            """;

    private ChronicleGame() {}

    /** Writes the book and campaign.json; the next server start reads them. */
    static Host prepare(Dist dist) throws Exception {
        Host host = TestGame.host(dist);
        TestGame.writeBook(host, BOOK);
        CampaignGame.writeRules(host, RULES);
        return host;
    }

    /**
     * Starts the server with the campaign and the two realm levels, and logs the player in. The
     * world's saved data outlives a server stop, so each test plays its own character.
     */
    static Host start(String player) throws Exception { return start(Dist.DEDICATED_SERVER, player); }

    /** On Dist.CLIENT the stand-in client joins as the player. */
    static Host start(Dist dist, String player) throws Exception {
        Host host = prepare(dist);
        host.startServer();
        addRealm(host);
        host.login(player);
        return host;
    }

    static void addRealm(Host host) {
        host.server.addLevel(CampaignTrials.REALM);
        host.server.addLevel(CampaignTrials.OCEAN);
    }

    /** A new vanilla entity of the type, not yet in the level. */
    static Entity spawnable(ServerLevel level, String type) { return BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace(type)).create(level); }

    /** A new entity of the type, placed in the level at the position. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T spawn(ServerLevel level, String type, double x, double y, double z) {
        Entity entity = spawnable(level, type);
        entity.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(entity);
        return (T) entity;
    }

    /** Damage of the vanilla type (generic, mob_attack, player_attack) caused by the entity (or null). */
    static DamageSource damage(ServerLevel level, String type, Entity cause) {
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(type))), cause);
    }

    /** The player's count for one objective, as the journal snapshot shows it. */
    static long count(ServerPlayer player, String quest, String objective) {
        return QuestEngine.snapshot(player, "").progress().get(quest).counts().getOrDefault(objective, 0L);
    }
}
