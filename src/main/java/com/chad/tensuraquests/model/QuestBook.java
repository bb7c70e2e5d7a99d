/*
 * Parses quest-book JSON with Gson and turns it into an immutable graph of chapters and quests.
 * validate rebuilds every chapter, quest, objective and reward through the id, resource, text,
 * icon and strings checks, fills defaults for missing fields, and throws IllegalArgumentException
 * at the first broken rule. After every node is collected, it checks that each prerequisite names
 * a known chapter or quest. It then checks that neither graph has a cycle. Quest prerequisites
 * include implicit edges: a quest also depends on every non-optional quest in its chapter's
 * prerequisite chapters.
 */
package com.chad.tensuraquests.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** Quest graph of chapters and quests. Validation rejects all prerequisite cycles. */
public record QuestBook(
        int schemaVersion,
        List<Chapter> chapters,
        List<Quest> quests) {
    /**
     * Used by parse. It pretty-prints and leaves characters such as <, > and & unescaped when
     * writing JSON.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * The only schemaVersion validate accepts, and the one every returned book carries.
     */
    public static final int SCHEMA = 1;
    /**
     * validate rejects any other objective type. The first eight need a namespace:path target, and
     * stat needs an exact one.
     */
    public static final Set<String> OBJECTIVE_TYPES = Set.of("item", "craft", "kill", "break", "place",
            "advancement", "dimension", "biome", "location", "xp", "level", "stat", "check", "custom");
    /**
     * Per-type limits are applied in validate: item at most 4096 with a resource target, levels at
     * most 10000, and command a single non-blank line.
     */
    public static final Set<String> REWARD_TYPES = Set.of("item", "xp", "levels", "command", "ep");

    /**
     * One to 128 characters of lowercase letters, digits and _ . : / -, so "main/start_1" passes
     * and "Start" fails.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.:/-]{1,128}");
    /**
     * Exactly one colon splits namespace from path, and only the path may hold '/'.
     * "minecraft:stone" matches; "stone" and "a:b:c" do not.
     */
    private static final Pattern RESOURCE = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    /**
     * Linear scan that returns the first quest with this id, or null. After validate, ids are
     * unique.
     */
    public Quest quest(String id) {
        return quests.stream().filter(q -> q.id().equals(id)).findFirst().orElse(null);
    }

    public Chapter chapter(String id) {
        return chapters.stream().filter(chapter -> chapter.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Gson returns null for empty input, which validate rejects as a missing book. Malformed JSON
     * fails inside Gson before validation.
     */
    public static QuestBook parse(String json) {
        return validate(GSON.fromJson(json, QuestBook.class));
    }

    /**
     * Fields absent from the JSON arrive as 0, false or null. This is why zero counts, amounts and
     * radii are replaced by defaults below, not rejected.
     */
    public static QuestBook validate(QuestBook raw) {
        require(raw != null, "Quest book is missing");
        require(raw.schemaVersion == SCHEMA, "Unsupported schemaVersion: " + raw.schemaVersion);
        // Chapters must number 1 to 256. Quests may be an empty list but not null.
        require(raw.chapters != null && !raw.chapters.isEmpty() && raw.chapters.size() <= 256, "Define between 1 and 256 chapters");
        require(raw.quests != null && raw.quests.size() <= 4096, "At most 4096 quests are supported");

        List<Chapter> chapters = new ArrayList<>();
        List<Quest> quests = new ArrayList<>();
        Set<String> chapterIds = new HashSet<>();
        Set<String> questIds = new HashSet<>();

        // Chapters are processed first because the quest loop needs the complete chapterIds set.
        // Chapter dependencies are only syntax-checked here, since a chapter may depend on one
        // listed later.
        for (Chapter chapter : raw.chapters) {
            require(chapter != null, "Null chapter");
            id(chapter.id, "chapter");
            require(chapterIds.add(chapter.id), "Duplicate chapter: " + chapter.id);
            // title falls back to the id. group and badge are stripped after the length check, so
            // a padded value may pass at full length and then shrink.
            chapters.add(new Chapter(chapter.id, text(chapter.title, 256, chapter.id),
                    text(chapter.subtitle, 1024, ""), text(chapter.description, 32_768, ""),
                    icon(chapter.icon), resourceOrEmpty(chapter.background), chapter.order,
                    strings(chapter.dependencies, 256, false), text(chapter.group, 48, "").strip(),
                    text(chapter.badge, 8, "").strip()));
        }

        for (Quest quest : raw.quests) {
            require(quest != null, "Null quest");
            id(quest.id, "quest");
            require(questIds.add(quest.id), "Duplicate quest: " + quest.id);
            // A null or unlisted chapter fails here, so chapterLookup.get later always finds the
            // quest's chapter.
            require(chapterIds.contains(quest.chapter), "Unknown chapter for " + quest.id + ": " + quest.chapter);
            // NaN and infinities fail isFinite, and each coordinate must lie within ±100000.
            require(Double.isFinite(quest.x) && Double.isFinite(quest.y) && Math.abs(quest.x) <= 100_000
                    && Math.abs(quest.y) <= 100_000, "Invalid node coordinates: " + quest.id);
            require(quest.cooldownTicks >= 0 && quest.cooldownTicks <= 3_153_600_000L,
                    "Invalid repeat cooldown: " + quest.id);
            require(quest.objectives != null && !quest.objectives.isEmpty() && quest.objectives.size() <= 64,
                    "Quest needs 1 to 64 objectives: " + quest.id);

            List<Objective> objectives = new ArrayList<>();
            // Objective ids need only be unique within their own quest.
            Set<String> objectiveIds = new HashSet<>();
            for (Objective objective : quest.objectives) {
                require(objective != null, "Null objective in " + quest.id);
                id(objective.id, "objective");
                require(objectiveIds.add(objective.id), "Duplicate objective " + objective.id + " in " + quest.id);
                require(objective.type != null && OBJECTIVE_TYPES.contains(objective.type), "Unknown objective type: " + objective.type);
                // An omitted count arrives as 0 and means 1. Negative counts stay negative and
                // fail the range check, e.g. 0 → 1, -5 → rejected.
                long count = objective.count == 0 ? 1 : objective.count;
                require(count > 0 && count <= 1_000_000_000L, "Objective count outside 1..1000000000");
                String target = text(objective.target, 512, "");
                // A leading # marks a tag and is stripped before the check, so "#minecraft:logs"
                // is checked as "minecraft:logs". An empty target fails, because resource needs a
                // match.
                if (Set.of("item", "craft", "kill", "break", "place", "advancement", "dimension", "biome")
                        .contains(objective.type)) {
                    resource(target.startsWith("#") ? target.substring(1) : target);
                }
                // These two types must name one exact identifier, so tags are refused.
                if (Set.of("advancement", "dimension").contains(objective.type))
                    require(!target.startsWith("#"), objective.type + " requires an exact identifier");
                // stat targets get no # stripping, so a tag form fails RESOURCE. Other types keep
                // free text of up to 512 characters.
                if (objective.type.equals("stat")) {
                    resource(target);
                }
                require(!objective.consume || objective.type.equals("item"), "Only item objectives can consume inventory");
                // Applies to every objective type. Omitted coordinates are 0 and pass; x and z
                // must lie within ±30000000, y within ±4096, and radius within 0..100000.
                require(Double.isFinite(objective.x) && Double.isFinite(objective.y) && Double.isFinite(objective.z)
                        && Double.isFinite(objective.radius) && Math.abs(objective.x) <= 30_000_000
                        && Math.abs(objective.z) <= 30_000_000 && Math.abs(objective.y) <= 4096
                        && objective.radius >= 0 && objective.radius <= 100_000, "Invalid objective location");
                String dimension = resourceOrEmpty(objective.dimension);
                // The default title joins type and target, e.g. "kill minecraft:zombie". A radius
                // of 0 becomes 8.
                objectives.add(new Objective(objective.id, objective.type, target, count,
                        text(objective.title, 256, objective.type + " " + target), objective.consume,
                        objective.x, objective.y, objective.z, objective.radius == 0 ? 8 : objective.radius, dimension));
            }

            List<Reward> rewards = new ArrayList<>();
            // A null reward list is allowed and yields no rewards.
            require(quest.rewards == null || quest.rewards.size() <= 64, "At most 64 rewards per quest");
            if (quest.rewards != null) for (Reward reward : quest.rewards) {
                // A null reward, a null type and an unknown type all fail with the same message.
                require(reward != null && reward.type != null && REWARD_TYPES.contains(reward.type), "Invalid reward type");
                // 0 means 1, then the general 1..100000000 range applies before the tighter
                // per-type caps.
                int amount = reward.amount == 0 ? 1 : reward.amount;
                require(amount > 0 && amount <= 100_000_000, "Reward amount outside 1..100000000");
                if (reward.type.equals("levels")) require(amount <= 10_000, "Level rewards are limited to 10000 levels");
                if (reward.type.equals("item")) require(amount <= 4096, "Item rewards are limited to 4096 items");
                // Only item and command targets are checked beyond the 4096-character limit. An
                // item target must be an exact resource, because no # is stripped here.
                String target = text(reward.target, 4096, "");
                if (reward.type.equals("item")) resource(target);
                if (reward.type.equals("command")) require(!target.isBlank()
                        && !target.contains("\n") && !target.contains("\r"), "A command reward needs one command");
                rewards.add(new Reward(reward.type, target, amount,
                        text(reward.title, 256, reward.type), text(reward.nbt, 16_384, "")));
            }

            // Dependencies and tags each go through strings, which rejects duplicates. The boolean
            // there only changes the error wording.
            quests.add(new Quest(quest.id, quest.chapter, text(quest.title, 256, quest.id),
                    text(quest.subtitle, 1024, ""), text(quest.description, 32_768, ""), icon(quest.icon),
                    strings(quest.dependencies, 256, false), strings(quest.tags, 64, true),
                    List.copyOf(objectives), List.copyOf(rewards), quest.x, quest.y, quest.optional,
                    quest.repeatable, quest.cooldownTicks, quest.autoComplete, quest.teamWideRewards));
        }

        // Existence is checked only now that every id is known, so forward references are allowed.
        for (Chapter chapter : chapters) for (String dependency : chapter.dependencies) {
            require(chapterIds.contains(dependency), "Unknown chapter prerequisite: " + dependency);
        }
        for (Quest quest : quests) for (String dependency : quest.dependencies) {
            require(questIds.contains(dependency), "Unknown quest prerequisite: " + dependency);
        }
        // The chapter graph is checked first. A chapter cycle fails with its own message before
        // quest edges are built from those chapters.
        Map<String, List<String>> chapterGraph = new HashMap<>();
        for (Chapter chapter : chapters) {
            chapterGraph.put(chapter.id, chapter.dependencies);
        }
        assertAcyclic(chapterGraph, "Chapter");
        Map<String, List<String>> graph = new HashMap<>();
        Map<String, Chapter> chapterLookup = new HashMap<>();
        chapters.forEach(chapter -> chapterLookup.put(chapter.id, chapter));
        // Example: chapter B depends on A, and A holds required a1 and optional a2. Quest b1 in B
        // with dependency x gets prerequisites [x, a1]. If an explicit dependency repeats an
        // implicit one, the duplicate is harmless, because it adds one to the count and one
        // dependent entry.
        for (Quest quest : quests) {
            List<String> prerequisites = new ArrayList<>(quest.dependencies);
            for (String chapterId : chapterLookup.get(quest.chapter).dependencies)
                for (Quest candidate : quests)
                    if (candidate.chapter.equals(chapterId) && !candidate.optional)
                        prerequisites.add(candidate.id);
            graph.put(quest.id, prerequisites);
        }
        assertAcyclic(graph, "Quest");
        // The raw book is discarded. Only normalized, validated copies in unmodifiable lists are
        // returned.
        return new QuestBook(SCHEMA, List.copyOf(chapters), List.copyOf(quests));
    }

    /** Topological sort: the graph is acyclic only if every node becomes ready once its prerequisites drain. */
    private static void assertAcyclic(Map<String, List<String>> graph, String kind) {
        // Each node starts with the number of prerequisites it still waits on.
        Map<String, Integer> remaining = new HashMap<>();
        Map<String, List<String>> dependents = new HashMap<>();
        ArrayDeque<String> ready = new ArrayDeque<>();
        for (var entry : graph.entrySet()) {
            remaining.put(entry.getKey(), entry.getValue().size());
            // Nodes without prerequisites seed the queue.
            if (entry.getValue().isEmpty()) ready.add(entry.getKey());
            // Reverse edges let a finished node find the nodes waiting on it. Every dependency is
            // itself a graph key, because existence was checked earlier.
            for (String dependency : entry.getValue()) dependents
                    .computeIfAbsent(dependency, ignored -> new ArrayList<>()).add(entry.getKey());
        }
        int visited = 0;
        while (!ready.isEmpty()) {
            String current = ready.remove();
            visited++;
            for (String dependent : dependents.getOrDefault(current, List.of()))
                if (remaining.compute(dependent, (ignored, value) -> value - 1) == 0) ready.add(dependent);
        }
        // Nodes in a cycle never reach zero. With a→b and b→a, both start at 1, nothing is ready,
        // and visited stays 0 against a size of 2.
        require(visited == graph.size(), kind + " prerequisite cycle");
    }

    /**
     * A missing icon becomes the default book item icon.
     */
    private static Icon icon(Icon icon) {
        if (icon == null) {
            return new Icon("item", "minecraft:book");
        }
        require(Set.of("item", "image", "entity", "symbol").contains(icon.type), "Unknown icon type: " + icon.type);
        // The value defaults to "minecraft:book". Symbol icons keep free text of up to 256
        // characters; all other types must be namespace:path.
        String value = text(icon.value, 256, "minecraft:book");
        if (!icon.type.equals("symbol")) {
            resource(value);
        }
        return new Icon(icon.type, value);
    }

    /**
     * null yields an empty list. Otherwise there may be at most max entries, each a valid id with
     * no repeats, and the LinkedHashSet keeps input order.
     */
    private static List<String> strings(List<String> values, int max, boolean tag) {
        if (values == null) {
            return List.of();
        }
        require(values.size() <= max, "Too many identifiers");
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String value : values) {
            id(value, tag ? "tag" : "dependency");
            require(result.add(value), "Duplicate identifier: " + value);
        }
        return List.copyOf(result);
    }

    /**
     * The length limit applies to the fallback too, so a long default can still fail.
     */
    private static String text(String value, int max, String fallback) {
        String result = value == null ? fallback : value;
        require(result.length() <= max, "Text exceeds " + max + " characters");
        return result;
    }

    /**
     * null and "" both yield "". Any other value must be namespace:path.
     */
    private static String resourceOrEmpty(String value) {
        String result = value == null ? "" : value;
        if (!result.isEmpty()) {
            resource(result);
        }
        return result;
    }

    private static void resource(String value) {
        require(value != null && RESOURCE.matcher(value).matches(), "Expected namespace:path identifier: " + value);
    }

    private static void id(String value, String kind) {
        require(value != null && ID.matcher(value).matches(), "Invalid " + kind + " id: " + value);
    }

    /**
     * Every validation failure surfaces through this single IllegalArgumentException path.
     */
    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public record Icon(String type, String value) {
    }

    public record Chapter(String id, String title, String subtitle, String description, Icon icon,
            String background, int order, List<String> dependencies, String group, String badge) {
        /**
         * Chapters built without group and badge get "" for both.
         */
        public Chapter(String id, String title, String subtitle, String description, Icon icon,
                String background, int order, List<String> dependencies) {
            this(id, title, subtitle, description, icon, background, order, dependencies, "", "");
        }
    }

    public record Quest(String id, String chapter, String title, String subtitle, String description,
            Icon icon, List<String> dependencies, List<String> tags, List<Objective> objectives,
            List<Reward> rewards, double x, double y, boolean optional, boolean repeatable,
            long cooldownTicks, boolean autoComplete, boolean teamWideRewards) {
        /**
         * Quests built without teamWideRewards get false.
         */
        public Quest(String id, String chapter, String title, String subtitle, String description,
                Icon icon, List<String> dependencies, List<String> tags, List<Objective> objectives,
                List<Reward> rewards, double x, double y, boolean optional, boolean repeatable,
                long cooldownTicks, boolean autoComplete) {
            this(id, chapter, title, subtitle, description, icon, dependencies, tags, objectives,
                    rewards, x, y, optional, repeatable, cooldownTicks, autoComplete, false);
        }
    }

    public record Objective(String id, String type, String target, long count, String title, boolean consume,
            double x, double y, double z, double radius, String dimension) {
    }

    public record Reward(String type, String target, int amount, String title, String nbt) {
    }
}
