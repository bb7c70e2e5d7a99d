/*
 * Holds the journal screen's fixed rectangles in design pixels and turns a quest list into marker
 * positions for two views: the scrolling left rail and the mini map. path builds a
 * dependency-first order through append, which shares one visited set across all its passes so
 * each quest id is placed once, then filters that order and spaces the remaining quests evenly.
 * The returned Path's height drives maxScroll and reveal, which keep the rail's scroll inside its
 * content. miniMap scales grid coordinates uniformly into the MINI_MAP box, and clampScroll bounds
 * the entry body's scroll by BODY_HEIGHT.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fixed geometry and quest ordering for the quest journal screen.
 */
public final class QuestJournalLayout {
    public static final float DETAIL_X = 708F;
    public static final float DETAIL_WIDTH = 228F;
    public static final Rect HEADER_EDIT = new Rect(DETAIL_X, 17F, 94F, 22F);
    public static final Rect HEADER_SEARCH = new Rect(810F, 17F, 126F, 22F);
    public static final Rect HEADER_CLAIM_ALL = new Rect(DETAIL_X, 44F, DETAIL_WIDTH, 26F);
    public static final float MAP_DETAIL_TOP = 84F;
    public static final float MAP_KEY_X = 40F;
    public static final float MAP_KEY_Y = 474F;
    public static final Rect PANEL = new Rect(192F, 96F, 476F, 384F);
    public static final Rect ENTRY = new Rect(200F, 102F, 464F, 372F);
    public static final Rect PATH = new Rect(8F, 120F, 172F, 354F);
    public static final Rect MINI_MAP = new Rect(698F, 316F, DETAIL_WIDTH, 74F);
    public static final float BODY_TOP = 112F;
    public static final float BODY_BOTTOM = 474F;
    /**
     * 474 - 112 = 362, the visible body height that clampScroll subtracts from content height.
     */
    public static final float BODY_HEIGHT = BODY_BOTTOM - BODY_TOP;

    public enum Filter {
        ALL, STORY, SIDE, DONE;

        public boolean includes(QuestBook.Quest quest, Set<String> completed) {
            return switch (this) {
                case ALL -> true;
                case STORY -> !quest.optional();
                case SIDE -> quest.optional();
                // The completed set is read only for DONE; the other filters look at the optional
                // flag alone.
                case DONE -> completed.contains(quest.id());
            };
        }
    }

    private QuestJournalLayout() {}

    public record Rect(float x, float y, float width, float height) {
        public boolean contains(float px, float py) {
            // Half-open on the right and bottom edges, so a point on a shared edge falls in only
            // one of two adjacent rects.
            return px >= x && px < x + width && py >= y && py < y + height;
        }
    }

    public record Point(QuestBook.Quest quest, float x, float y) {}

    public record Path(List<Point> points, float height) {
        public float maxScroll() {
            // For example, content 400 tall against the rail's 354 gives 46; shorter content gives
            // 0.
            return Math.max(0F, height - PATH.height());
        }

        /**
         * The smallest scroll change that brings a selected marker's full
         * bubble back into the clipped rail.
         */
        public float reveal(String id, float scroll) {
            for (Point point : points) {
                if (!point.quest().id().equals(id)) continue;
                // 14 units above and below the marker's y must fit. With y = 130 and scroll 0, 116
                // < 120, so scroll becomes -4 and the final clamp turns it into 0. An id not in
                // the path leaves scroll unchanged apart from the clamp.
                if (point.y() - 14F - scroll < PATH.y()) scroll = point.y() - 14F - PATH.y();
                if (point.y() + 14F - scroll > PATH.y() + PATH.height()) {
                    scroll = point.y() + 14F - PATH.y() - PATH.height();
                }
                break;
            }
            return Math.clamp(scroll, 0F, maxScroll());
        }
    }

    /**
     * x, then y, then id, so quests on the same grid cell still sort the same way every time.
     */
    private static final Comparator<QuestBook.Quest> ORDER =
            Comparator.comparingDouble(QuestBook.Quest::x)
                    .thenComparingDouble(QuestBook.Quest::y)
                    .thenComparing(QuestBook.Quest::id);

    public static Rect chapterArrow(float x, boolean indented) {
        return new Rect(x + 16F + (indented ? 30 : 0), 11F, 22F, 22F);
    }

    /**
     * Orders quests by dependency rather than grid coordinates: a story quest's
     * dependent side branches stay grouped directly beneath it. The visible
     * quests are then spaced evenly down the rail.
     */
    public static Path path(List<QuestBook.Quest> quests, Filter filter, Set<String> completed) {
        List<QuestBook.Quest> order = new ArrayList<>();
        Set<String> visited = new HashSet<>();
        // Maps a dependency id to the optional quests that list it. Story quests never become
        // children, so only the anchor passes place them. A quest with two dependencies sits in
        // two lists, but visited keeps only its first placement.
        Map<String, List<QuestBook.Quest>> dependents = new HashMap<>();
        for (QuestBook.Quest quest : quests) {
            if (!quest.optional()) continue;
            for (String dependency : quest.dependencies()) {
                dependents.computeIfAbsent(dependency, ignored -> new ArrayList<>()).add(quest);
            }
        }
        dependents.values().forEach(list -> list.sort(ORDER));
        // Side branches may depend on other side branches. Anchor on story
        // quests first, then on optional quests without an optional
        // dependency, so nested forks stay under their parent branch.
        for (QuestBook.Quest quest : quests.stream().filter(q -> !q.optional()).sorted(ORDER).toList()) {
            // Each story quest is followed at once by its whole branch subtree before the next
            // story quest.
            append(quest, dependents, visited, order);
        }
        Map<String, QuestBook.Quest> byId = new HashMap<>();
        for (QuestBook.Quest quest : quests) byId.put(quest.id(), quest);
        // A dependency id missing from byId counts as non-optional, so a quest depending only on
        // unknown ids anchors here.
        for (QuestBook.Quest quest : quests.stream().filter(QuestBook.Quest::optional)
                .filter(candidate -> candidate.dependencies().stream()
                        .noneMatch(dep -> byId.containsKey(dep) && byId.get(dep).optional()))
                .sorted(ORDER).toList()) {
            append(quest, dependents, visited, order);
        }
        // Picks up anything still unplaced, such as optional quests that depend only on each other
        // in a cycle; already visited quests are no-ops.
        for (QuestBook.Quest quest : quests.stream().sorted(ORDER).toList()) {
            append(quest, dependents, visited, order);
        }
        List<QuestBook.Quest> visible = order.stream().filter(q -> filter.includes(q, completed)).toList();
        // 342 units shared among the visible quests, kept between 32 and 44. Five quests give 68.4
        // → 44; ten give 34.2; twenty give 17.1 → 32, so the rail then grows to 28 + 19 × 32 = 636
        // and scrolls by up to 282.
        float spacing = Math.clamp(342F / Math.max(1, visible.size()), 32F, 44F);
        List<Point> points = new ArrayList<>();
        for (int index = 0; index < visible.size(); index++) {
            QuestBook.Quest quest = visible.get(index);
            // Side quests are indented 24 units right of story quests; the first marker sits at
            // BODY_TOP + 22 = 134.
            points.add(new Point(quest, quest.optional() ? 54F : 30F,
                    BODY_TOP + 22F + (index * spacing)));
        }
        // An empty rail has height 0, so maxScroll is 0.
        return new Path(List.copyOf(points), visible.isEmpty() ? 0F : 28F + (visible.size() - 1) * spacing);
    }

    private static void append(QuestBook.Quest start, Map<String, List<QuestBook.Quest>> dependents,
                               Set<String> visited, List<QuestBook.Quest> order) {
        // Iterative depth-first preorder. Children are pushed in reverse so the first in ORDER is
        // popped first, and visited.add returning false skips repeats and breaks cycles.
        Deque<QuestBook.Quest> stack = new ArrayDeque<>();
        stack.push(start);
        while (!stack.isEmpty()) {
            QuestBook.Quest quest = stack.pop();
            if (!visited.add(quest.id())) continue;
            order.add(quest);
            List<QuestBook.Quest> children = dependents.getOrDefault(quest.id(), List.of());
            for (int index = children.size() - 1; index >= 0; index--) stack.push(children.get(index));
        }
    }

    /** Coordinates scale down as a unit; one world grid cell never changes shape. */
    public static List<Point> miniMap(List<QuestBook.Quest> quests) {
        // Without this early return the bounds would stay at the infinities.
        if (quests.isEmpty()) return List.of();
        double minX = Double.POSITIVE_INFINITY, minY = minX, maxX = Double.NEGATIVE_INFINITY, maxY = maxX;
        for (QuestBook.Quest quest : quests) {
            minX = Math.min(minX, quest.x());
            maxX = Math.max(maxX, quest.x());
            minY = Math.min(minY, quest.y());
            maxY = Math.max(maxY, quest.y());
        }
        // The fit per axis is 208 / x-span and 58 / y-span, the smaller one is used for both axes,
        // and the result is capped at 0.6. Spans 400 × 200 give 0.52 and 0.29, so 0.29. Max(1, …)
        // keeps a single quest or a flat row from dividing by zero.
        double scale = Math.min(0.6, Math.min((MINI_MAP.width() - 20F) / Math.max(1, maxX - minX),
                (MINI_MAP.height() - 16F) / Math.max(1, maxY - minY)));
        // The centre of the quests' bounds maps to the centre of MINI_MAP.
        double centerX = (minX + maxX) / 2D, centerY = (minY + maxY) / 2D;
        List<Point> points = new ArrayList<>();
        for (QuestBook.Quest quest : quests) {
            points.add(new Point(quest,
                    (float) (MINI_MAP.x() + MINI_MAP.width() / 2F + ((quest.x() - centerX) * scale)),
                    (float) (MINI_MAP.y() + MINI_MAP.height() / 2F + ((quest.y() - centerY) * scale))));
        }
        return List.copyOf(points);
    }

    public static float clampScroll(float scroll, float contentHeight) {
        // Content shorter than BODY_HEIGHT gives an upper bound of 0, forcing scroll to 0.
        return Math.clamp(scroll, 0F, Math.max(0F, contentHeight - BODY_HEIGHT));
    }
}
