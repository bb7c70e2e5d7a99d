package com.chad.tensuraquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraquests.client.QuestStyleSettings;
import com.chad.tensuraquests.client.QuestType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The journal's skins letter through QuestType, and the font mixins are declared for the real host. */
class QuestSkinTest {
    static final String TITLE = "The Sealed Cave Beneath the Storm Dragon's Lair, Where a Slime Awoke and Named Itself Rimuru Tempest, First of His Name and Friend of the Storm Dragon";

    @Test
    void journalSkinLettersThroughQuestTypeMeasuredOnTheFontSets() throws Exception {
        Host host = ClientGame.start(StartTest.BOOK.replace("\"title\": \"Beginnings\"", "\"title\": \"" + TITLE + "\", \"subtitle\": \"Where the slime awoke\""));
        try {
            host.run("/tquests");
            ClientGame.click(ClientGame.widget("Open chapter"));
            host.tick(1);
            Thread.sleep(1_500);
            String shown = ClientGame.lettered(" | ");
            // Every QuestType draw reads the ink band off the font set that the Font's QuestFontAccess
            // accessor hands out. The header: the chapter heading letter-spaced, the title fitted to its 560 units with
            // an ellipsis, the summary, and the count worded by the lang file.
            String fitted = QuestType.fit(QuestType.Face.TITLE, TITLE, 27, 0, 560);
            assertTrue(fitted.endsWith("…") && TITLE.startsWith(fitted.substring(0, fitted.length() - 1)), fitted);
            assertTrue(shown.contains("CHAPTER I | " + fitted + " | Where the slime awoke | 0 / 2 entries complete"), shown);
            // The skin's claim action, letter-spaced in capitals.
            assertTrue(shown.contains("CLAIM ALL (0)"), shown);
        } finally {
            host.stopServer();
        }
    }

    @Test
    void fontMixinsAreDeclaredForTheRealHostAndFilteringReadsInsideSmoothText() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("[[mixins]]\nconfig = \"tensura_quests.mixins.json\""));
        }
        JsonObject config;
        try (InputStream in = getClass().getResourceAsStream("/tensura_quests.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals("com.chad.tensuraquests.mixin", config.get("package").getAsString());
        assertEquals(List.of("\"client.MixinQuestFontFiltering\"", "\"client.QuestFontAccess\""), config.getAsJsonArray("client").asList().stream().map(Object::toString).toList());
        // @Mixin and @ModifyVariable are kept in the class file only (not at run time): their
        // values are read from its constant pool.
        String constants;
        try (InputStream in = getClass().getResourceAsStream("/com/chad/tensuraquests/mixin/client/MixinQuestFontFiltering.class")) {
            constants = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        for (String value : List.of("Lorg/spongepowered/asm/mixin/Mixin;", "Lnet/minecraft/client/renderer/texture/AbstractTexture;",
                "Lorg/spongepowered/asm/mixin/injection/ModifyVariable;", "setFilter(ZZ)V", "net/minecraft/client/gui/font/FontTexture"))
            assertTrue(constants.contains(value), value);
        // The mixin turns on filtering for font textures while QuestStyleSettings.filtering() holds:
        // inside smooth text only (the pixel font is not chosen here).
        TestGame.host(net.neoforged.api.distmarker.Dist.CLIENT);
        GuiGraphics graphics = ClientGame.mc().renderFrame();
        boolean[] inside = new boolean[1];
        QuestStyleSettings.smooth(graphics, 2f, () -> inside[0] = QuestStyleSettings.filtering());
        assertTrue(inside[0]);
        assertFalse(QuestStyleSettings.filtering());
    }
}
