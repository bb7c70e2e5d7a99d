package com.chad.tensuraquests.server;

import com.chad.tensuraquests.model.QuestBook;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads and writes the quest book file, config/tensura_quests/quests.json.
 */
public final class QuestFiles {
    /**
     * The plainest book that validates: one chapter and no quests. A new server starts with it,
     * and live edits fill it in.
     */
    private static final String EMPTY_BOOK = "{\"schemaVersion\": 1, \"chapters\": [{\"id\": \"main\", \"title\": \"Main\"}], \"quests\": []}";

    private QuestFiles() {}

    /**
     * Parses and validates the book through QuestBook.parse. For example, a missing file is
     * created with one chapter "main" and no quests, and that book is returned; a file that
     * fails validation throws IllegalArgumentException with the broken rule.
     */
    public static QuestBook read(Path path) throws Exception {
        if (!Files.exists(path)) {
            QuestBook empty = QuestBook.parse(EMPTY_BOOK);
            write(path, empty);
            return empty;
        }
        return QuestBook.parse(Files.readString(path, StandardCharsets.UTF_8));
    }

    /**
     * Writes the book as pretty-printed JSON, creating missing folders. For example, writing to
     * config/tensura_quests/quests.json creates config/tensura_quests first.
     */
    public static void write(Path path, QuestBook book) throws Exception {
        Files.createDirectories(path.toAbsolutePath().getParent());
        Files.writeString(path, QuestBook.GSON.toJson(book), StandardCharsets.UTF_8);
    }
}
