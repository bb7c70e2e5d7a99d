/*
 * Derives navigation labels from chapters. A null or blank group becomes "Chapters", and groups
 * and per-group chapter lists keep list order. A missing badge becomes a roman numeral of the
 * one-based index. heading shows the subtitle only when a custom badge exists.
 */
package com.chad.tensuraquests.client;

import com.chad.tensuraquests.model.QuestBook;

import java.util.List;

/** Chapter grouping and labels for navigation. */
public final class QuestChapterNavigation {
    private QuestChapterNavigation() { }

    public static String group(QuestBook.Chapter chapter) {
        return chapter.group() == null || chapter.group().isBlank() ? "Chapters" : chapter.group();
    }

    /** Groups keep the order in which they first appear in the chapter list. */
    public static List<String> groups(List<QuestBook.Chapter> chapters) {
        return chapters.stream().map(QuestChapterNavigation::group).distinct().toList();
    }

    public static List<QuestBook.Chapter> chapters(List<QuestBook.Chapter> chapters, String group) {
        // Matching uses the defaulted group, so asking for "Chapters" returns the chapters with a
        // null or blank group.
        return chapters.stream().filter(chapter -> group(chapter).equals(group)).toList();
    }

    public static String badge(QuestBook.Chapter chapter, int index) {
        return chapter == null || chapter.badge() == null || chapter.badge().isBlank() ? roman(index + 1) : chapter.badge();
    }

    public static String heading(QuestBook.Chapter chapter, int index) {
        if (chapter != null && chapter.badge() != null && !chapter.badge().isBlank() && !chapter.subtitle().isBlank()) return chapter.subtitle();
        // Without a custom badge the heading is "Chapter " plus the numeral, e.g. index 3 gives
        // "Chapter IV".
        return "Chapter " + badge(chapter, index);
    }

    private static String roman(int value) {
        StringBuilder s = new StringBuilder();
        int[] n = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] r = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        // Greedy subtraction: 14 takes X and then IV, giving XIV. Zero or negative input yields an
        // empty string.
        for (int i = 0; i < n.length; i++) while (value >= n[i]) { s.append(r[i]); value -= n[i]; }
        return s.toString();
    }
}
