package com.chad.tensuraquests;

import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.model.QuestSnapshot;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.AbstractWidget;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** The quest book and the player's moves shared by the journal tests. */
final class JournalPlay {
    /**
     * Two chapters; "start" holds item, check, side and kill quests, each played by one test only,
     * with item, symbol, missing image and living entity icons; "forest" has a found image icon and
     * an entity icon that cannot be modelled (an arrow).
     */
    static final String BOOK = """
            {"schemaVersion": 1,
             "chapters": [{"id": "start", "title": "Beginnings", "subtitle": "Small slime", "description": "Where it all starts."},
                          {"id": "forest", "title": "Deep Forest", "subtitle": "Among trees", "dependencies": ["start"]}],
             "quests": [
               {"id": "first_wood", "chapter": "start", "title": "First Wood", "tags": ["story"], "x": 0, "y": 0,
                "icon": {"type": "item", "value": "minecraft:oak_log"},
                "objectives": [{"id": "logs", "type": "item", "target": "#minecraft:logs", "count": 4}],
                "rewards": [{"type": "xp", "amount": 20}]},
               {"id": "arrival", "chapter": "start", "title": "Arrival", "tags": ["story"], "x": 120, "y": 0,
                "icon": {"type": "symbol", "value": "tools"},
                "objectives": [{"id": "look", "type": "check", "count": 1}]},
               {"id": "stone_age", "chapter": "start", "title": "Stone Age", "tags": ["side"], "optional": true, "x": 60, "y": 90,
                "dependencies": ["first_wood"], "icon": {"type": "image", "value": "tensura_quests:textures/gui/absent.png"},
                "objectives": [{"id": "stone", "type": "break", "target": "minecraft:stone", "count": 8}]},
               {"id": "hunt", "chapter": "start", "title": "Zombie Hunt", "tags": ["story"], "x": 240, "y": 0,
                "icon": {"type": "entity", "value": "minecraft:zombie"},
                "objectives": [{"id": "zombies", "type": "kill", "target": "minecraft:zombie", "count": 3}],
                "rewards": [{"type": "item", "target": "minecraft:bread", "amount": 2}]},
               {"id": "slime_trail", "chapter": "start", "title": "Slime Trail", "tags": ["story"], "x": 180, "y": 90,
                "objectives": [{"id": "slimes", "type": "kill", "target": "minecraft:slime", "count": 5}],
                "rewards": [{"type": "xp", "amount": 10}]},
               {"id": "roots", "chapter": "forest", "title": "Deep Roots", "tags": ["story"], "x": 0, "y": 0,
                "icon": {"type": "image", "value": "tensura_quests:textures/gui/crest.png"},
                "objectives": [{"id": "apples", "type": "item", "target": "minecraft:apple", "count": 2}]},
               {"id": "volley", "chapter": "forest", "title": "Volley", "tags": ["story"], "x": 120, "y": 0,
                "icon": {"type": "entity", "value": "minecraft:arrow"},
                "objectives": [{"id": "bows", "type": "item", "target": "minecraft:bow", "count": 1}]}]}
            """;

    private JournalPlay() {}

    static QuestSnapshot state() { return QuestClient.state; }

    /** The journal's key binding, as registered in the game's options. */
    static KeyMapping journalKey() {
        return Arrays.stream(ClientGame.mc().options.keyMappings)
                .filter(key -> key.getName().equals("key.tensura_quests.journal")).findFirst().orElseThrow();
    }

    /** Presses J as the player does and lets the client tick consume it. */
    static void pressJournalKey(Host host) {
        journalKey().press();
        host.tick(1);
    }

    /** Closes whatever is open with Escape, then opens the journal with J on its chapters page. */
    static void open(Host host) {
        for (int i = 0; i < 8 && ClientGame.screen() != null; i++) escape(host);
        pressJournalKey(host);
        host.tick(1);
        for (int i = 0; i < 4 && !ClientGame.has("Open chapter"); i++) escape(host);
    }

    static void escape(Host host) {
        ClientGame.key(GLFW.GLFW_KEY_ESCAPE, 0);
        host.tick(1);
    }

    /** Opens the chapter's quest map from a freshly opened journal. */
    static void openChapter(Host host, String card) {
        open(host);
        press(host, card);
        if (ClientGame.has("Open chapter")) press(host, "Open chapter");
    }

    /** Clicks the widget labelled {@code label} and lets the client and server tick once. */
    static void press(Host host, String label) {
        ClientGame.click(ClientGame.widget(label));
        host.tick(1);
    }

    /** Clicks the quest's node, path row or search result, whatever its status reads. */
    static void pressQuest(Host host, String title) {
        ClientGame.click(quest(title));
        host.tick(1);
    }

    static AbstractWidget quest(String title) { return ClientGame.widgetStarting(title + ". "); }

    /** Runs a command with operator rights, as an admin at the console would for the player. */
    static List<String> admin(Host host, String command) {
        host.player.setPermissionLevel(2);
        try { return host.run(command); } finally { host.player.setPermissionLevel(0); }
    }

    /** Waits out the page's entrance animations, then renders and returns the drawn text. */
    static String settle() throws InterruptedException {
        ClientGame.frame();
        Thread.sleep(2300);
        return ClientGame.lettered("");
    }
}
