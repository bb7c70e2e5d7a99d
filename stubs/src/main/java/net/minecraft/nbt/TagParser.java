// Stand-in for Minecraft's net.minecraft.nbt.TagParser (not the game's code): reads SNBT text.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;

public class TagParser {
    private static final String EXPONENT = "(?:e[-+]?[0-9]+)?", SUFFIXED = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)" + EXPONENT;
    private static final Pattern FLOAT = Pattern.compile(SUFFIXED + "f", Pattern.CASE_INSENSITIVE),
            DOUBLE = Pattern.compile(SUFFIXED + "d|[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)" + EXPONENT, Pattern.CASE_INSENSITIVE),
            INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)([bslBSL]?)");
    private final StringReader reader;

    private TagParser(StringReader reader) { this.reader = reader; }

    /** A whole string holding one compound; throws CommandSyntaxException on any other input. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.readStruct();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    /**
     * Messages are plain English literals here; Minecraft's parser uses translatable
     * argument.nbt.* messages, and brigadier's own expected-symbol error for missing punctuation.
     */
    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(Component.literal(message)).createWithContext(reader);
    }

    private Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw error("Expected value");
        char c = reader.peek();
        if (c == '{') return readStruct();
        if (c == '[') return reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';' ? readArray() : readList();
        if (StringReader.isQuotedStringStart(c)) return StringTag.valueOf(reader.readQuotedString());
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw error("Expected value");
        return typed(s);
    }

    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(s.substring(0, s.length() - 1)));
            var integer = INTEGER.matcher(s);
            if (integer.matches()) {
                String digits = s.substring(0, s.length() - integer.group(1).length());
                return switch (integer.group(1).toLowerCase()) {
                    case "b" -> new NumericTag(Tag.TAG_BYTE, Byte.parseByte(digits));
                    case "s" -> new NumericTag(Tag.TAG_SHORT, Short.parseShort(digits));
                    case "l" -> new NumericTag(Tag.TAG_LONG, Long.parseLong(digits));
                    default -> new NumericTag(Tag.TAG_INT, Integer.parseInt(digits));
                };
            }
            if (DOUBLE.matcher(s).matches()) return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(s.replaceAll("[dD]$", "")));
        } catch (NumberFormatException ignored) {
            // out of range: read as a string, as the game does
        }
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) return new NumericTag(Tag.TAG_BYTE, (byte) (s.equalsIgnoreCase("true") ? 1 : 0));
        return StringTag.valueOf(s);
    }

    private boolean separator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') { reader.skip(); reader.skipWhitespace(); return true; }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) throw error("Expected '" + c + "'");
        reader.skip();
    }

    private CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            reader.skipWhitespace();
            String key = reader.canRead() && StringReader.isQuotedStringStart(reader.peek()) ? reader.readQuotedString() : reader.readUnquotedString();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, readValue());
            if (!separator()) break;
            if (!reader.canRead()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        reader.skipWhitespace();
        if (!reader.canRead()) throw error("Expected value");
        ListTag list = new ListTag();
        while (reader.peek() != ']') {
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.get(0).getId()) throw error("Can't insert mixed types into a list");
            list.add(value);
            if (!separator()) break;
            if (!reader.canRead()) throw error("Expected value");
        }
        expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        expect('[');
        char type = reader.read();
        reader.skip();
        reader.skipWhitespace();
        if (!reader.canRead()) throw error("Expected value");
        byte element = switch (type) { case 'B' -> Tag.TAG_BYTE; case 'I' -> Tag.TAG_INT; case 'L' -> Tag.TAG_LONG; default -> throw error("Invalid array type '" + type + "'"); };
        java.util.List<Number> values = new java.util.ArrayList<>();
        while (reader.peek() != ']') {
            if (!(readValue() instanceof NumericTag n) || n.getId() != element) throw error("Can't insert mixed types into an array");
            values.add(n.getAsLong());
            if (!separator()) break;
            if (!reader.canRead()) throw error("Expected value");
        }
        expect(']');
        int n = values.size();
        if (type == 'B') { byte[] a = new byte[n]; for (int i = 0; i < n; i++) a[i] = values.get(i).byteValue(); return new ByteArrayTag(a); }
        if (type == 'I') return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
        return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
    }
}
