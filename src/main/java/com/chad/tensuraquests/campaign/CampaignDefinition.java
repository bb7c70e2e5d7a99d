/*
 * Holds the campaign rules parsed from config/tensura_quests/campaign.json and publishes the
 * accepted definition in the static current field, which the commands, runtime and extension read.
 * load clears current when the file is absent, throws on an invalid file, or replaces current once
 * every check passes; the small helpers read optional fields from rule objects with defaults.
 */
package com.chad.tensuraquests.campaign;

import com.chad.tensuraquests.model.QuestBook;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

public final class CampaignDefinition { public int schemaVersion; public String id; public Map<String,JsonObject> rules=new LinkedHashMap<>(); public Map<String,Boss> bosses=new LinkedHashMap<>(); public Map<String,String> rematches=new LinkedHashMap<>();
/**
 * Fields absent from the JSON keep these defaults, e.g. a boss with no dimension uses
 * minecraft:overworld and a count of 1.
 */
public static final class Boss { public String entity="", dimension="minecraft:overworld", structure="", finalEntity=""; public List<String> entities=new ArrayList<>(); public int phase, minStage, count=1; public boolean water, calamity; }
public static final Set<String> KINDS=Set.of("event","team","claim","home_set","home_named","home_return","structure","outside_structure","biomes","structures","sites","potion","source","familiar","schools","affix","socket","named_weapon","modified_item","distinct_items","distinct_foods","ultimate","ultimate_mastered","mastered_arts","race_prestige","prestige","rematches","quests","dimensions","all_arts","boss"); public static CampaignDefinition current;
/**
 * The file is capped at 1,000,000 bytes before it is read. A failed check throws before current is
 * assigned, so the previous definition stays in force; every rule key must start with twom: and
 * its kind must be listed in KINDS.
 */
public static void load() throws Exception{ var path=FMLPaths.CONFIGDIR.get().resolve("tensura_quests/campaign.json"); if(!Files.exists(path)){current=null;return;} if(Files.size(path)>1_000_000) throw new IllegalArgumentException("Campaign rules exceed 1 MB"); var parsed=QuestBook.GSON.fromJson(Files.readString(path,StandardCharsets.UTF_8),CampaignDefinition.class); if(parsed==null||parsed.schemaVersion!=1||!"unwritten_accord".equals(parsed.id)||parsed.rules==null||parsed.bosses==null||parsed.rematches==null) throw new IllegalArgumentException("Invalid campaign definition"); for(var rule:parsed.rules.entrySet()) if(!rule.getKey().startsWith("twom:")||!KINDS.contains(string(rule.getValue(),"kind"))) throw new IllegalArgumentException("Invalid campaign rule "+rule.getKey()); current=parsed; }
/**
 * A missing key yields an empty string, so callers can compare it or test isBlank without a null
 * check.
 */
public static String string(JsonObject object,String key){return object.has(key)?object.get(key).getAsString():"";}
/**
 * Missing keys give the fallback or an empty list; the list returned from the array is
 * unmodifiable.
 */
public static int number(JsonObject object,String key,int fallback){return object.has(key)?object.get(key).getAsInt():fallback;} public static List<String> strings(JsonObject object,String key){return object.has(key)?object.getAsJsonArray(key).asList().stream().map(JsonElement::getAsString).toList():List.of();} }
