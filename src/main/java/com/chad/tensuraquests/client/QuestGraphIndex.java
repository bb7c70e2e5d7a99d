/*
 * Indexes a quest book once in the constructor: quests and chapters by id, quests grouped by
 * chapter, dependency edges grouped by the child's chapter, and chapters sorted by their order
 * value. An edge is kept only when its parent id resolves and the parent shares the child's
 * chapter. Unknown ids give null from quest and chapter, and an empty list from quests and edges.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lookup tables for quests, chapters and same-chapter dependency edges, built once from a quest book. */
public final class QuestGraphIndex {
    public record Edge(QuestBook.Quest parent, QuestBook.Quest child) {}

    private final Map<String, QuestBook.Quest> quests = new HashMap<>();
    private final Map<String, QuestBook.Chapter> chapters = new HashMap<>();
    /**
     * Every chapter gets a list up front, so a chapter without quests still returns a list of its
     * own; quests naming a chapter absent from the book get a group created on demand.
     */
    private final Map<String, List<QuestBook.Quest>> byChapter = new HashMap<>();
    private final Map<String, List<Edge>> edges = new HashMap<>();
    private final List<QuestBook.Chapter> ordered;

    public QuestGraphIndex(QuestBook book) {
        for (QuestBook.Chapter c : book.chapters()) {
            chapters.put(c.id(), c);
            byChapter.put(c.id(), new ArrayList<>());
            edges.put(c.id(), new ArrayList<>());
        }
        for (QuestBook.Quest q : book.quests()) {
            quests.put(q.id(), q);
            byChapter.computeIfAbsent(q.chapter(), k -> new ArrayList<>()).add(q);
        }
        // Edges are resolved in a second pass after every quest is indexed, so a dependency on a
        // quest listed later still resolves. With a duplicate id, the later quest wins in the
        // quests map.
        for (QuestBook.Quest child : book.quests()) {
            for (String pid : child.dependencies()) {
                QuestBook.Quest parent = quests.get(pid);
                if (parent != null && parent.chapter().equals(child.chapter())) {
                    edges.computeIfAbsent(child.chapter(), k -> new ArrayList<>()).add(new Edge(parent, child));
                }
            }
        }
        // The stream sort is stable, so chapters with equal order keep book order; toList gives an
        // unmodifiable list.
        ordered = book.chapters().stream().sorted(Comparator.comparingInt(QuestBook.Chapter::order)).toList();
    }

    public QuestBook.Quest quest(String id) { return quests.get(id); }
    public QuestBook.Chapter chapter(String id) { return chapters.get(id); }
    public List<QuestBook.Chapter> chapters() { return ordered; }
    /**
     * Returns the index's own list rather than a copy, so a caller that edits it changes the
     * index.
     */
    public List<QuestBook.Quest> quests(String chapterId) { return byChapter.getOrDefault(chapterId, List.of()); }
    public List<Edge> edges(String chapterId) { return edges.getOrDefault(chapterId, List.of()); }
}
