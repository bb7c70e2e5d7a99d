/*
 * Holds the editable form state for a quest, a chapter, objectives and rewards as plain strings
 * and flags, and turns it back into book records. Each constructor fills defaults and then
 * overwrites them from an existing record. For a new record it instead picks unique ids, and for a
 * quest a position, from the book. Each value() parses the strings through the shared static
 * helpers, which throw IllegalArgumentException naming the field when input cannot be used.
 * Nothing is validated until value() is called.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class QuestEditorDraft {
    String id;
    String chapter;
    String title;
    String subtitle;
    String description;
    String iconType;
    String iconValue;
    String dependencies;
    String tags;
    String x;
    String y;
    String cooldown;
    boolean optional;
    boolean repeatable;
    boolean teamWideRewards;
    boolean autoComplete;
    final List<ObjectiveDraft> objectives = new ArrayList<>();
    final List<RewardDraft> rewards = new ArrayList<>();

    QuestEditorDraft(QuestBook.Quest quest, QuestBook book) {
        id = "";
        chapter = "";
        title = "New Quest";
        subtitle = "";
        description = "";
        iconType = "item";
        iconValue = "minecraft:book";
        dependencies = "";
        tags = "";
        x = "0";
        y = "0";
        cooldown = "0";
        autoComplete = true;
        // A new quest takes the book's first chapter, or keeps an empty chapter when there are
        // none. Its id is made unique among all quest ids.
        if (quest == null) {
            if (!book.chapters().isEmpty()) chapter = book.chapters().getFirst().id();
            id = unique("new_quest", book.quests().stream().map(QuestBook.Quest::id).toList());
            var siblings = book.quests().stream().filter(another -> another.chapter().equals(chapter)).toList();
            if (!siblings.isEmpty()) {
                // Places the quest 150 units right of the chapter's rightmost quest, or 150 left
                // of its leftmost if that would pass 100000. For example, siblings at x 0 and 300
                // give x = 450.
                var right = siblings.stream().mapToDouble(QuestBook.Quest::x).max().orElse(0) + 150;
                if (right <= 100_000) {
                    x = number(right);
                } else {
                    var left = siblings.stream().mapToDouble(QuestBook.Quest::x).min().orElse(0) - 150;
                    if (left >= -100_000) {
                        x = number(left);
                    } else {
                        // Alternate above and below the origin until a free slot on the x = 0 column is found.
                        var free = 0D;
                        for (var index = 0; index <= siblings.size(); index++) {
                            // Indexes 0, 1, 2, 3 and 4 give y values 0, 20, -20, 40 and -40. These
                            // size + 1 values are distinct, so at least one is free of siblings,
                            // and x keeps its default of 0.
                            free = index == 0 ? 0 : (index % 2 == 1 ? 1 : -1) * ((index + 1) / 2) * 20;
                            var candidate = free;
                            if (siblings.stream().noneMatch(another -> another.x() == 0 && another.y() == candidate)) break;
                        }
                        y = number(free);
                    }
                }
            }
            // A new quest starts with one objective holding the default values, with id task.
            objectives.add(new ObjectiveDraft(null));
            return;
        }
        id = quest.id();
        chapter = quest.chapter();
        title = quest.title();
        subtitle = quest.subtitle();
        description = quest.description();
        iconType = quest.icon().type();
        iconValue = quest.icon().value();
        dependencies = String.join(", ", quest.dependencies());
        tags = String.join(", ", quest.tags());
        x = number(quest.x());
        y = number(quest.y());
        cooldown = Long.toString(quest.cooldownTicks());
        optional = quest.optional();
        repeatable = quest.repeatable();
        autoComplete = quest.autoComplete();
        teamWideRewards = quest.teamWideRewards();
        quest.objectives().forEach(objective -> objectives.add(new ObjectiveDraft(objective)));
        quest.rewards().forEach(reward -> rewards.add(new RewardDraft(reward)));
    }

    /**
     * Ids and the icon value are trimmed, and the title must not be blank. Dependencies and tags
     * go through csv, positions must be finite and the cooldown at least 0. The first failing
     * argument, left to right, throws.
     */
    QuestBook.Quest value() {
        return new QuestBook.Quest(id.trim(), chapter.trim(), required(title, "Quest title"), subtitle, description,
                new QuestBook.Icon(iconType, iconValue.trim()), csv(dependencies), csv(tags),
                objectives.stream().map(ObjectiveDraft::value).toList(),
                rewards.stream().map(RewardDraft::value).toList(), decimal(x, "Horizontal position"), decimal(y, "Vertical position"),
                optional, repeatable, integer(cooldown, "Repeat cooldown", 0), autoComplete,
                teamWideRewards);
    }

    void addObjective() {
        var objective = new ObjectiveDraft(null);
        // Tries task, then task_2, task_3 and so on against the ids now in the list.
        objective.id = unique("task", objectives.stream().map(another -> another.id).toList());
        objectives.add(objective);
    }

    static final class ChapterDraft {
        String id;
        String title;
        String subtitle;
        String description;
        String iconType;
        String iconValue;
        String background;
        String order;
        String dependencies;
        String group;
        String badge;

        ChapterDraft(QuestBook.Chapter chapter, QuestBook book) {
            title = "New Chapter";
            subtitle = "";
            description = "";
            iconType = "item";
            iconValue = "minecraft:book";
            background = "";
            order = "0";
            dependencies = "";
            group = "";
            badge = "";
            if (chapter == null) {
                id = unique("new_chapter", book.chapters().stream().map(QuestBook.Chapter::id).toList());
                // A new chapter's order is the current chapter count.
                order = Integer.toString(book.chapters().size());
                return;
            }
            id = chapter.id();
            title = chapter.title();
            subtitle = chapter.subtitle();
            description = chapter.description();
            iconType = chapter.icon().type();
            iconValue = chapter.icon().value();
            background = chapter.background();
            order = Integer.toString(chapter.order());
            dependencies = String.join(", ", chapter.dependencies());
            group = chapter.group();
            badge = chapter.badge();
        }

        QuestBook.Chapter value() {
            // The long is bounded to int range on both sides before the cast, so a value such as
            // 3000000000 is rejected instead of wrapping.
            var value = integer(order, "Chapter order", Integer.MIN_VALUE);
            if (value > Integer.MAX_VALUE) throw new IllegalArgumentException("Chapter order is too large.");
            return new QuestBook.Chapter(id.trim(), required(title, "Chapter title"), subtitle, description,
                    new QuestBook.Icon(iconType, iconValue.trim()), background.trim(), (int) value, csv(dependencies),
                    group.trim(), badge.trim());
        }
    }

    static final class ObjectiveDraft {
        String id;
        String type;
        String target;
        String count;
        String title;
        String x;
        String y;
        String z;
        String radius;
        String dimension;
        boolean consume;

        ObjectiveDraft(QuestBook.Objective objective) {
            id = "task";
            type = "check";
            target = "";
            count = "1";
            title = "A new objective";
            x = "0";
            y = "64";
            z = "0";
            radius = "16";
            dimension = "minecraft:overworld";
            if (objective == null) return;
            id = objective.id();
            type = objective.type();
            target = objective.target();
            count = Long.toString(objective.count());
            title = objective.title();
            consume = objective.consume();
            x = number(objective.x());
            y = number(objective.y());
            z = number(objective.z());
            radius = number(objective.radius());
            dimension = objective.dimension();
        }

        QuestBook.Objective value() {
            return new QuestBook.Objective(id.trim(), type, target.trim(), integer(count, "Objective amount", 1),
                    title, consume, decimal(x, "Objective X"), decimal(y, "Objective Y"),
                    decimal(z, "Objective Z"), decimal(radius, "Location radius"), dimension.trim());
        }
    }

    static final class RewardDraft {
        String type;
        String target;
        String amount;
        String title;
        String nbt;

        RewardDraft(QuestBook.Reward reward) {
            type = "item";
            target = "minecraft:bread";
            amount = "1";
            title = "";
            nbt = "";
            if (reward == null) return;
            type = reward.type();
            target = reward.target();
            amount = Integer.toString(reward.amount());
            title = reward.title();
            nbt = reward.nbt();
        }

        QuestBook.Reward value() {
            var quantity = integer(amount, "Reward amount", 1);
            // The amount must lie between 1 and Integer.MAX_VALUE before it is narrowed to int.
            if (quantity > Integer.MAX_VALUE) throw new IllegalArgumentException("Reward amount is too large.");
            return new QuestBook.Reward(type, target.trim(), (int) quantity, title, nbt.trim());
        }
    }

    /**
     * Splits on commas or newlines, trims, drops empty entries and removes repeats, keeping the
     * first order. For example, "a, b\n, a" becomes [a, b]. Null or blank input gives an empty
     * list.
     */
    static List<String> csv(String input) {
        if (input == null || input.isBlank()) return List.of();
        return Arrays.stream(input.split("[,\\n]")).map(String::trim).filter(value -> !value.isEmpty()).distinct().toList();
    }

    /**
     * Unparseable text and values under minimum both end in one message. For example, integer("0",
     * "Objective amount", 1) throws "Objective amount must be a whole number of at least 1."
     */
    static long integer(String input, String label, long minimum) {
        try {
            var value = Long.parseLong(input.trim());
            if (value < minimum) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(label + " must be a whole number of at least " + minimum + ".");
        }
    }

    static double decimal(String input, String label) {
        try {
            var value = Double.parseDouble(input.trim());
            // parseDouble accepts NaN and Infinity, so they are refused here.
            if (!Double.isFinite(value)) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(label + " must be a finite number.");
        }
    }

    static String required(String input, String label) {
        if (input == null || input.isBlank()) throw new IllegalArgumentException(label + " cannot be empty.");
        return input;
    }

    /**
     * Whole values print without a fraction, so 150.0 gives "150" while 12.5 stays "12.5".
     */
    static String number(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    /**
     * Returns base when it is free, otherwise the first of base_2, base_3 and so on that is not
     * taken.
     */
    static String unique(String base, List<String> taken) {
        var result = base;
        var suffix = 2;
        while (taken.contains(result)) {
            result = base + "_" + suffix;
            suffix++;
        }
        return result;
    }
}
