// Stand-in for Minecraft's net.minecraft.network.chat.Component (not the game's code): chat text, literal or translated
// through Language, with a style and appended siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    Style getStyle();

    @Override default String getString() { return FormattedText.super.getString(); }

    default FormattedCharSequence getVisualOrderText() { return Language.getInstance().getVisualOrder(this); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
