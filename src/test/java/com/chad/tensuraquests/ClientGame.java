package com.chad.tensuraquests;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

/**
 * Integrated play for client tests: the mod started on Dist.CLIENT, a stand-in server and the
 * stand-in client joined as one player, acting through the open screen as the player would.
 */
final class ClientGame {
    private ClientGame() {}

    /** Starts the server with {@code book} and logs the player Rimuru in on the client. */
    static Host start(String book) throws Exception {
        Host host = TestGame.host(Dist.CLIENT);
        TestGame.writeBook(host, book);
        host.startServer();
        host.login("Rimuru");
        return host;
    }

    static Minecraft mc() { return Minecraft.getInstance(); }

    static Screen screen() { return mc().screen; }

    /** Renders one frame and returns the text it drew, one string a draw call. */
    static List<String> frame() { return List.copyOf(mc().renderFrame().drawnText); }

    /** The drawn text of one frame, joined with new lines, for contains checks. */
    static String shown() { return String.join("\n", frame()); }

    static void key(int keyCode, int modifiers) { screen().keyPressed(keyCode, 0, modifiers); }

    static void type(String text) { text.chars().forEach(c -> screen().charTyped((char) c, 0)); }

    /** The first widget of the open screen whose message reads {@code label}. */
    static AbstractWidget widget(String label) {
        return screen().children().stream().filter(child -> child instanceof AbstractWidget w && w.getMessage().getString().equals(label))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("No widget " + label + " on " + screen()));
    }

    /** Clicks the middle of a widget through the screen's own mouse dispatch. */
    static void click(AbstractWidget widget) { click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0); }

    static void click(double x, double y) {
        screen().mouseClicked(x, y, 0);
        if (screen() != null) screen().mouseReleased(x, y, 0);
    }

    /** Whether a widget of the open screen reads {@code label}. */
    static boolean has(String label) {
        return screen() != null && screen().children().stream().anyMatch(child -> child instanceof AbstractWidget w && w.getMessage().getString().equals(label));
    }

    /** The first widget of the open screen whose label starts with {@code prefix}. */
    static AbstractWidget widgetStarting(String prefix) {
        return screen().children().stream().filter(child -> child instanceof AbstractWidget w && w.getMessage().getString().startsWith(prefix))
                .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new AssertionError("No widget " + prefix + " on " + screen()));
    }

    /**
     * One frame's text as one string. The mod letters each string twice (undertone, then colour),
     * so each doubled draw counts once; spaced lettering comes glyph by glyph, so single letters
     * join without a separator. With " | ": "CHAPTER I · BEGINNINGS | Quest Completed | ...";
     * with "": "CHAPTER I · BEGINNINGSQuest Completed...".
     */
    static String lettered(String separator) {
        List<String> drawn = frame();
        StringBuilder out = new StringBuilder();
        boolean letters = false;
        for (int i = 0; i < drawn.size(); i++) {
            String text = drawn.get(i);
            if (i + 1 < drawn.size() && drawn.get(i + 1).equals(text)) i++;
            boolean letter = text.length() == 1;
            if (!(letter && letters) && !out.isEmpty()) out.append(separator);
            out.append(text);
            letters = letter;
        }
        return out.toString();
    }
}
