package com.chad.tensuraquests;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

/**
 * Integrated play for the quest editor: the mod constructed on Dist.CLIENT with
 * enabled-live-edits = true in config/tensura_quests-server.toml, and the player Rimuru made a
 * creative operator (permission 2) before the journal opens. One host per test JVM.
 */
final class EditorPlay {
    private static Host host;

    private EditorPlay() {}

    /** (Re)starts the server on {@code book} and opens the journal as the admin player. */
    static Host open(String book) throws Exception {
        if (host == null) {
            host = TestGame.host(Dist.CLIENT, TestGame.LIVE_EDITS);
            // GUI scale 1 (854x480) gives the editor's panel room for its tallest box, the JSON one.
            ClientGame.mc().getWindow().setGuiScale(1);
        }
        if (host.server != null) host.stopServer();
        TestGame.writeBook(host, book);
        host.startServer();
        host.login("Rimuru");
        host.player.setPermissionLevel(2);
        host.player.setGameMode(GameType.CREATIVE);
        host.run("/tquests");
        gallery();
        return host;
    }

    /** Steps the journal back to the chapter gallery (it reopens where it was left). */
    static void gallery() {
        for (int i = 0; i < 3 && !ClientGame.has("Open chapter"); i++) { ClientGame.click(ClientGame.widget("Back")); host.tick(1); }
    }

    static String stored() throws Exception { return Files.readString(TestGame.book(host), StandardCharsets.UTF_8); }

    /** Opens the first chapter's quest map (its first open quest is selected) and the editor on it. */
    static void editSelectedQuest() {
        if (ClientGame.has("Open chapter")) ClientGame.click(ClientGame.widget("Open chapter"));
        host.tick(1);
        ClientGame.click(ClientGame.widget("Edit quests"));
    }

    /** Opens the quest map of the gallery card whose label starts with {@code card}: with no quest there, nothing is selected. */
    static void openChapter(String card) {
        gallery();
        ClientGame.click(ClientGame.widgetStarting(card));
        host.tick(1);
        if (ClientGame.has("Open chapter")) ClientGame.click(ClientGame.widget("Open chapter"));
        host.tick(1);
    }

    /** The editor widget whose message reads {@code label}, scrolled into the panel first. */
    static AbstractWidget shown(String label) {
        AbstractWidget widget = ClientGame.widget(label);
        for (int i = 0; i < 80 && !widget.visible; i++) {
            // The wheel over the panel's label column, left of every widget.
            ClientGame.screen().mouseScrolled(Math.max(12, (ClientGame.screen().width - 690) / 2) + 2, 100, 0, widget.getY() < 100 ? 1 : -1);
            widget = ClientGame.widget(label);
        }
        if (!widget.visible) throw new AssertionError(label + " cannot be scrolled into view");
        return widget;
    }

    static void press(String label) { ClientGame.click(shown(label)); }

    /** Clicks the box labelled {@code label}, clears it with End and Backspace, and types {@code text}. */
    static void set(String label, String text) {
        AbstractWidget box = shown(label);
        ClientGame.click(box);
        ClientGame.key(269, 0);
        for (int i = 0; i < 40_000 && !value(box).isEmpty(); i++) ClientGame.key(259, 0);
        ClientGame.type(text);
    }

    static String value(AbstractWidget box) {
        return box instanceof net.minecraft.client.gui.components.EditBox edit ? edit.getValue()
                : ((net.minecraft.client.gui.components.MultiLineEditBox) box).getValue();
    }

    /** One frame's drawn text joined with spaces, so a status wrapped over two lines reads whole. */
    static String status() { return String.join(" ", ClientGame.frame()); }

    /** Ctrl+S through the screen's key dispatch. */
    static void ctrlS() {
        net.minecraft.client.gui.screens.Screen.heldModifiers = 2;
        try { ClientGame.key(83, 2); } finally { net.minecraft.client.gui.screens.Screen.heldModifiers = 0; }
    }
}
