package no.solsavia.tidymotd;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** Shared text handling: lenient rich-text parsing, MOTD width math, centering. */
final class Text {

    static final LegacyComponentSerializer AMPERSAND = LegacyComponentSerializer.legacyAmpersand();

    static final LegacyComponentSerializer SECTION = LegacyComponentSerializer.legacySection();

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    /** A plausible MiniMessage tag opener: name, closer, or an inline #hex color. */
    private static final Pattern MINI_TAG = Pattern.compile("<(?:/?[a-zA-Z_][^<>]*|#[0-9a-fA-F]{6})>");

    private static final int BOX_PX = 270; // pixel width that centered lines are padded against
    private static final int SPACE_PX = 4;

    private Text() {
    }

    /**
     * Lenient rich-text parse: a line with anything that looks like a MiniMessage tag goes
     * through MiniMessage, everything else through the legacy '&' scheme.
     */
    static Component parse(String line) {
        // Any single tag-like match sends the whole line through MiniMessage, and '&' codes are
        // then left as literal text.
        return MINI_TAG.matcher(line).find() ? MINI.deserialize(line) : AMPERSAND.deserialize(line);
    }

    /**
     * Parses one configured MOTD line: a leading/trailing {@code <center>} pair is stripped and
     * turned into leading space padding sized against the MOTD width. Measurement is an
     * approximation: per-char advance widths + 1px per bold char.
     */
    static Component motdLine(String line) {
        String content = line;
        boolean center = false;
        if (content.regionMatches(true, 0, "<center>", 0, 8)) {
            center = true;
            content = content.substring(8);
            if (content.regionMatches(true, content.length() - 9, "</center>", 0, 9)) {
                content = content.substring(0, content.length() - 9);
            }
        }
        Component parsed = parse(content);
        if (center) {
            // Integer division, for example width 150 gives (270 - 150) / 2 = 60 px, and 60 / 4 =
            // 15 spaces. A line 270 px or wider gets no padding.
            int pad = ((BOX_PX - width(parsed)) / 2) / SPACE_PX;
            if (pad > 0) parsed = Component.text(" ".repeat(pad)).append(parsed);
        }
        return parsed;
    }

    /** In-game pixel width of a rendered line (default-font approximation; color-blind). */
    static int width(Component component) {
        return width(component, false);
    }

    private static int width(Component component, boolean inheritedBold) {
        // Bold that is not set on a child inherits from its parent, so an outer bold tag widens
        // nested text too.
        boolean bold = switch (component.decoration(TextDecoration.BOLD)) {
            case TRUE -> true;
            case FALSE -> false;
            case NOT_SET -> inheritedBold;
        };
        int w = 0;
        // Only TextComponent content is measured. Other component types add width only through
        // their children.
        if (component instanceof TextComponent text) {
            String content = text.content();
            for (int i = 0; i < content.length(); i++) {
                w += charPx(content.charAt(i)) + (bold ? 1 : 0);
            }
        }
        for (Component child : component.children()) {
            w += width(child, bold);
        }
        return w;
    }

    /** Approximate advance widths of the default font. */
    private static int charPx(char ch) {
        return switch (ch) {
            case '!', '.', ',', ':', ';', 'i', '\'', '|' -> 2;
            case 'l', '`' -> 3;
            case ' ', 'I', 't', '[', ']' -> 4;
            case 'f', 'k', '<', '>', '(', ')', '*', '{', '}', '"' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }
}
