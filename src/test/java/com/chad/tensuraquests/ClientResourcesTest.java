/*
 * Opens the journal on a running client, checks which quest icon images resolved and which entity
 * icons could not be modelled, then adds an image file while the game runs. Lookups of that file
 * keep answering 0 by 0 until the reload listener collected through
 * RegisterClientReloadListenersEvent runs. After the reload the image is found, and both the
 * unavailable-model set and QuestType's private BANDS map are empty. The first lookup of late.png
 * must come before the copy, or the test would not show a cached miss.
 */
package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.client.QuestEntityModels;
import com.chad.tensuraquests.client.QuestIcons;
import com.chad.tensuraquests.client.QuestType;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Quest icons drawn in the journal, and the client reload listener that forgets what they cached. */
class ClientResourcesTest {
    static ResourceLocation image(String name) { return ResourceLocation.fromNamespaceAndPath("tensura_quests", "textures/gui/" + name + ".png"); }

    static final ResourceLocation ARROW = ResourceLocation.withDefaultNamespace("arrow");

    @Test
    void iconsDrawAndAReloadClearsTheirCachesAndTheTypeMetrics() throws Exception {
        Host host = ClientGame.start(JournalPlay.BOOK);
        // Item, symbol, missing image and zombie icons on the first map; a found image and an arrow on the second.
        JournalPlay.openChapter(host, "CHAPTER I. Beginnings. Small slime");
        JournalPlay.settle();
        // An image icon whose file does not exist reports 0 by 0. The zombie icon on the first map
        // is modelled, so nothing is unavailable yet.
        assertArrayEquals(new int[] {0, 0}, QuestIcons.imageDimensions(image("absent")));
        assertEquals(Set.of(), QuestEntityModels.unavailable());
        JournalPlay.press(host, "Next chapter");
        JournalPlay.settle();
        // Turning the page renders the forest chapter: its crest image measures 24 by 12, and its
        // arrow icon joins the unavailable set.
        assertArrayEquals(new int[] {24, 12}, QuestIcons.imageDimensions(image("crest")));
        assertEquals(Set.of(ARROW), QuestEntityModels.unavailable());

        Path crest = Path.of(ClientGame.mc().getClass().getClassLoader().getResource("assets/tensura_quests/textures/gui/crest.png").toURI());
        Path late = crest.resolveSibling("late.png");
        try {
            assertArrayEquals(new int[] {0, 0}, QuestIcons.imageDimensions(image("late")));
            // Files.copy throws if late.png already exists, which is why the finally block deletes
            // it on every run.
            Files.copy(crest, late);
            assertArrayEquals(new int[] {0, 0}, QuestIcons.imageDimensions(image("late")));
            assertFalse(metrics().isEmpty());
            host.modBus.post(new RegisterClientReloadListenersEvent()).reload(ClientGame.mc().getResourceManager());
            assertArrayEquals(new int[] {24, 12}, QuestIcons.imageDimensions(image("late")));
            assertTrue(QuestEntityModels.unavailable().isEmpty());
            assertTrue(metrics().isEmpty());
        } finally {
            Files.deleteIfExists(late);
        }
    }

    /** QuestType's private per-font glyph band cache: nothing outside the class reads it. */
    private static Map<?, ?> metrics() throws ReflectiveOperationException {
        Field bands = QuestType.class.getDeclaredField("BANDS");
        bands.setAccessible(true);
        return (Map<?, ?>) bands.get(null);
    }
}
