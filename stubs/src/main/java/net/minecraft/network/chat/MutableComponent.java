// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (not the game's code): literal text or a
// translation key with arguments ("%s", "%1$s", "%%" as the game formats them), a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }
    @Override public Style getStyle() { return style; }

    @Override public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style base) {
        Style own = style.applyTo(base);
        Optional<T> r = text != null ? consumer.accept(own, text) : translated(consumer, own);
        for (int i = 0; r.isEmpty() && i < siblings.size(); i++) r = siblings.get(i).visit(consumer, own);
        return r;
    }

    /**
     * This re-parses the format on every visit, while the game caches the split parts and rebuilds
     * them only when the language changes; the text that comes out is the same.
     */
    private <T> Optional<T> translated(StyledContentConsumer<T> consumer, Style own) {
        String format = Language.getInstance().getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        try {
            Matcher m = FORMAT.matcher(format);
            int end = 0, next = 0;
            while (m.find()) {
                if (m.start() > end) parts.add(FormattedText.of(format.substring(end, m.start())));
                end = m.end();
                if (m.group(2).equals("%") && m.group(1) == null) { parts.add(FormattedText.of("%")); continue; }
                if (!m.group(2).equals("s")) throw new IllegalArgumentException("Unsupported format: '" + m.group() + "'");
                Object arg = args[m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++];
                parts.add(arg instanceof Component c ? c : FormattedText.of(String.valueOf(arg)));
            }
            if (end < format.length()) parts.add(FormattedText.of(format.substring(end)));
        } catch (RuntimeException invalid) {
            parts = List.of(FormattedText.of(format)); // the game shows the raw string when the format is broken
        }
        return FormattedText.composite(parts).visit(consumer, own);
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key) && Arrays.equals(c.args, args)
                && c.style.equals(style) && c.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }
    @Override public String toString() { return text != null ? "literal{" + text + "}" + (siblings.isEmpty() ? "" : siblings) : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" + (siblings.isEmpty() ? "" : siblings); }
}
