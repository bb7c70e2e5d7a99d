// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText (not the game's code): text made of styled pieces.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface FormattedText {
    /** Visits the pieces with their effective styles (base applied under each); stops at the first present result. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style base);

    default <T> Optional<T> visit(ContentConsumer<T> consumer) { return visit((style, text) -> consumer.accept(text), Style.EMPTY); }

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit(text -> { out.append(text); return Optional.empty(); });
        return out.toString();
    }

    static FormattedText of(String text) { return of(text, Style.EMPTY); }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style base) { return consumer.accept(style.applyTo(base), text); }
        };
    }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            @Override public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style base) {
                for (FormattedText part : parts) { Optional<T> r = part.visit(consumer, base); if (r.isPresent()) return r; }
                return Optional.empty();
            }
        };
    }

    interface ContentConsumer<T> { Optional<T> accept(String text); }

    interface StyledContentConsumer<T> { Optional<T> accept(Style style, String text); }
}
