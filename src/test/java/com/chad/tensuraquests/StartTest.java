/*
 * Checks how the quest file is handled when the server starts on the Host from TestGame: a given
 * book is listed by /tquests list, a missing file is replaced by a written minimal book, and an
 * invalid one stops the start with an error naming the file. Tests that start the server stop it
 * in finally, since the Host is shared by every test in the JVM.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.model.QuestBook;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The mod starts from its constructor on the stand-in host and loads its quest book. */
class StartTest {
    static final String BOOK = """
            {"schemaVersion": 1,
             "chapters": [{"id": "start", "title": "Beginnings"}],
             "quests": [
               {"id": "first_wood", "chapter": "start", "title": "First Wood", "tags": ["story", "wood"],
                "objectives": [{"id": "logs", "type": "item", "target": "#minecraft:logs", "count": 4}]},
               {"id": "stone_age", "chapter": "start", "title": "Stone Age", "tags": ["side"],
                "objectives": [{"id": "stone", "type": "break", "target": "minecraft:stone", "count": 8}]}]}
            """;

    @Test
    void listPrintsOneLinePerQuest() throws Exception {
        Host host = TestGame.host(Dist.DEDICATED_SERVER);
        TestGame.writeBook(host, BOOK);
        host.startServer();
        host.login("Rimuru");
        try {
            // One line per quest in book order, tags joined with ", " inside brackets.
            assertEquals(List.of("chat: first_wood — First Wood [story, wood]", "chat: stone_age — Stone Age [side]"),
                    host.run("/tquests list"));
        } finally {
            host.stopServer();
        }
    }

    @Test
    void missingBookIsWrittenAsTheMinimalBook() throws Exception {
        Host host = TestGame.host(Dist.DEDICATED_SERVER);
        // The file is removed so that the start finds none.
        Files.deleteIfExists(TestGame.book(host));
        host.startServer();
        try {
            QuestBook written = QuestBook.parse(Files.readString(TestGame.book(host), StandardCharsets.UTF_8));
            // The written book holds one chapter and no quests, so the list prints nothing.
            assertEquals(1, written.chapters().size());
            assertTrue(written.quests().isEmpty());
            host.login("Rimuru");
            assertEquals(List.of(), host.run("/tquests list"));
        } finally {
            host.stopServer();
        }
    }

    @Test
    void invalidBookAbortsTheServerStartNamingTheFile() throws Exception {
        Host host = TestGame.host(Dist.DEDICATED_SERVER);
        TestGame.writeBook(host, "{\"schemaVersion\": 2, \"chapters\": [], \"quests\": []}");
        Throwable error = assertThrows(Throwable.class, host::startServer);
        String messages = "";
        // Walks the cause chain joining every message, so the path and the reason are found at
        // whatever depth they were attached.
        for (Throwable t = error; t != null; t = t.getCause()) messages += t.getMessage() + "\n";
        assertTrue(messages.contains(TestGame.book(host).toString()), messages);
        assertTrue(messages.contains("Unsupported schemaVersion: 2"), messages);
    }
}
