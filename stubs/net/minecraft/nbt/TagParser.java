// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.TagParser (not the real class).
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Pattern;

/**
 * Reads SNBT: compounds, lists, quoted ('…' or "…") and unquoted strings, numbers with the suffixes
 * b/s/l/f/d (case-insensitive), ints without suffix, doubles containing '.', and true/false as bytes.
 */
public class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** parseTag: the text must be exactly one compound. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.readCompound();
        p.skipWhitespace();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    // ---- grammar

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readCompound();
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.m_129297_(readQuoted());
        int start = pos;
        String word = readUnquoted();
        if (word.isEmpty()) {
            pos = start;
            throw error("Expected value");
        }
        return typed(word);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            int start = pos;
            String key = readKey();
            if (key.isEmpty()) {
                pos = start;
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, readValue());
            if (!separator()) break;
            if (!canRead()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        skipWhitespace();
        // Typed-array lists such as [B;1b,2b], [I;1,2] and [L;1L,2L] are rejected with an error in
        // this stub, unlike Minecraft's parser, which reads them into byte, int and long array
        // tags.
        if (canRead(2) && text.charAt(pos + 1) == ';' && "BIL".indexOf(peek()) >= 0) {
            throw error("Typed arrays are not supported");
        }
        ListTag list = new ListTag();
        while (canRead() && peek() != ']') {
            int start = pos;
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.getElementType()) {
                pos = start;
                throw error("Can't insert tag of type " + value.getId() + " into list of type " + list.getElementType());
            }
            list.add(value);
            if (!separator()) break;
            if (!canRead()) throw error("Expected value");
        }
        expect(']');
        return list;
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) throw error("Expected key");
        char c = peek();
        return c == '"' || c == '\'' ? readQuoted() : readUnquoted();
    }

    /** Reads a ',' separator; false when the next char is not one. */
    private boolean separator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            pos++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private static Tag typed(String w) {
        try {
            if (FLOAT.matcher(w).matches()) return FloatTag.valueOf(Float.parseFloat(w.substring(0, w.length() - 1)));
            if (BYTE.matcher(w).matches()) return ByteTag.valueOf(Byte.parseByte(w.substring(0, w.length() - 1)));
            if (LONG.matcher(w).matches()) return LongTag.valueOf(Long.parseLong(w.substring(0, w.length() - 1)));
            if (SHORT.matcher(w).matches()) return ShortTag.valueOf(Short.parseShort(w.substring(0, w.length() - 1)));
            if (INT.matcher(w).matches()) return IntTag.valueOf(Integer.parseInt(w));
            if (DOUBLE.matcher(w).matches()) return DoubleTag.valueOf(Double.parseDouble(w.substring(0, w.length() - 1)));
            if (DOUBLE_NO_SUFFIX.matcher(w).matches()) return DoubleTag.valueOf(Double.parseDouble(w));
        } catch (NumberFormatException ignored) {
            // out of range: falls back to a string, like vanilla
        }
        if (w.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
        if (w.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        return StringTag.m_129297_(w);
    }

    // ---- low-level reading

    private boolean canRead() {
        return canRead(1);
    }

    private boolean canRead(int n) {
        return pos + n <= text.length();
    }

    private char peek() {
        return text.charAt(pos);
    }

    private void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) pos++;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean unquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readUnquoted() {
        int start = pos;
        while (canRead() && unquotedChar(peek())) pos++;
        return text.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                if (!canRead()) break;
                char next = text.charAt(pos++);
                if (next != quote && next != '\\') {
                    pos--;
                    throw error("Invalid escape sequence '\\" + next + "' in quoted string");
                }
                sb.append(next);
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    /** A syntax error in the style of Brigadier: message, position and the text read so far. */
    private CommandSyntaxException error(String message) {
        int at = Math.min(pos, text.length());
        int from = Math.max(0, at - 10);
        String context = (from > 0 ? "..." : "") + text.substring(from, at) + "<--[HERE]";
        return new CommandSyntaxException(message + " at position " + at + ": " + context);
    }
}
