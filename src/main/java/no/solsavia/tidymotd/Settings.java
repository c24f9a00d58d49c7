/*
 * Builds an immutable Settings snapshot from a Bukkit FileConfiguration. load turns each item of
 * the motds list into a MotdEntry through parseEntry, and skips items that give null. It also
 * reads flat values with defaults, gathers the maintenance block into its own record, and compiles
 * three date/time formatters under a configurable locale. stringLines makes loose YAML values into
 * strings, and limitTwo caps line lists at two.
 */
package no.solsavia.tidymotd;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * A snapshot of config.yml, tolerant on load: bad entries and bad formats are skipped or
 * defaulted rather than failing the whole load.
 */
record Settings(
        boolean randomOrder,
        int snapshotSeconds,
        List<MotdEntry> entries,
        boolean hoverEnabled,
        List<String> hoverLines,
        boolean hidePlayers,
        int fakeMax,
        String versionText,
        boolean versionAlways,
        boolean iconRotate,
        Maintenance maintenance,
        DateTimeFormatter timeFmt,
        DateTimeFormatter dateFmt,
        DateTimeFormatter dayFmt,
        String randomPlayerFallback) {

    /**
     * Maintenance lines are capped at two and hover lines are kept in full. Icon and version text
     * default to empty strings rather than null.
     */
    record Maintenance(boolean enabled, List<String> lines, String icon,
                       String versionText, List<String> hover) {
    }

    /**
     * Never throws for bad entries or patterns. Those are logged and skipped or replaced, so one
     * typo cannot disable the whole config.
     */
    static Settings load(FileConfiguration config, Logger log) {
        List<MotdEntry> entries = new ArrayList<>();
        for (Object raw : config.getList("motds", List.of())) {
            MotdEntry entry = parseEntry(raw, log);
            if (entry != null) entries.add(entry);
        }
        // The locale tag defaults to "en" and applies to all three formatters, which affects
        // localized names such as the weekday printed by EEEE.
        Locale fmtLocale = Locale.forLanguageTag(config.getString("formats.locale", "en"));

        Maintenance maintenance = new Maintenance(
                config.getBoolean("maintenance.enabled", false),
                limitTwo(config.getStringList("maintenance.lines")),
                config.getString("maintenance.icon", ""),
                config.getString("maintenance.version-text", ""),
                List.copyOf(config.getStringList("maintenance.hover")));

        // Order is random unless the value is exactly "sequential", ignoring case, so a
        // misspelling still means random. snapshot-seconds is raised to at least 1, so 0 or -5
        // becomes 1. fake-max defaults to -1.
        return new Settings(
                !"sequential".equalsIgnoreCase(config.getString("order", "random")),
                Math.max(1, config.getInt("snapshot-seconds", 5)),
                List.copyOf(entries),
                config.getBoolean("hover.enabled", false),
                List.copyOf(config.getStringList("hover.lines")),
                config.getBoolean("player-count.hide", false),
                config.getInt("player-count.fake-max", -1),
                config.getString("version-text.text", ""),
                config.getBoolean("version-text.always-show", true),
                config.getBoolean("icons.rotate", false),
                maintenance,
                formatter(config.getString("formats.time", "HH:mm"), "HH:mm", fmtLocale, log),
                formatter(config.getString("formats.date", "yyyy-MM-dd"), "yyyy-MM-dd", fmtLocale, log),
                formatter(config.getString("formats.day", "EEEE"), "EEEE", fmtLocale, log),
                config.getString("random-player-fallback", "someone"));
    }

    /** Accepts a bare string, a list of lines, or a map with lines/icon/hover/weight/gates. */
    private static MotdEntry parseEntry(Object raw, Logger log) {
        // A bare string becomes a one-line, ungated entry with weight 1 and no icon or hover. It
        // is not length-checked or split.
        if (raw instanceof String s) {
            return new MotdEntry(List.of(s), null, null, 1, null, null, null, null);
        }
        // A list entry keeps its first two non-null items. An empty list gives null, and load
        // drops it.
        if (raw instanceof List<?> list) {
            List<String> lines = limitTwo(stringLines(list));
            return lines.isEmpty() ? null : new MotdEntry(lines, null, null, 1, null, null, null, null);
        }
        if (raw instanceof Map<?, ?> map) {
            // In map form, 'lines' may be a list, a newline-separated string or a scalar. Three
            // lines become the first two.
            List<String> lines = limitTwo(stringLines(map.get("lines")));
            if (lines.isEmpty()) {
                log.warning("Skipping a motd entry without 'lines'.");
                return null;
            }
            Object iconRaw = map.get("icon");
            // A blank or missing icon becomes null, so the list output and MotdEntry can test for
            // null alone.
            String icon = iconRaw == null || String.valueOf(iconRaw).isBlank()
                    ? null : String.valueOf(iconRaw).trim();
            // Hover is null only when the key is absent. A present but empty key gives an empty
            // list.
            List<String> hover = map.containsKey("hover") ? stringLines(map.get("hover")) : null;
            // Weights below 1 are raised to 1: 0 becomes 1, and 5 stays 5. Non-numeric values such
            // as "3" in quotes also give 1.
            int weight = map.get("weight") instanceof Number n ? Math.max(1, n.intValue()) : 1;

            LocalDate from = null;
            LocalDate to = null;
            Object between = map.get("between");
            if (between != null) {
                try {
                    // Splits once on the slash: "2026-12-01 / 2026-12-31" gives two trimmed ISO
                    // dates. Input without a slash leaves parts[1] missing, which the catch
                    // handles as a bad value.
                    String[] parts = String.valueOf(between).split("/", 2);
                    from = LocalDate.parse(parts[0].trim());
                    to = LocalDate.parse(parts[1].trim());
                    if (to.isBefore(from)) { LocalDate t = from; from = to; to = t; } // tolerate reversed range
                } catch (RuntimeException e) {
                    log.warning("Ignoring bad 'between' value \"" + between
                            + "\" (expected \"2026-12-01 / 2026-12-31\").");
                    // Both ends are reset together, which keeps the rule that from and to are
                    // either both set or both null, the rule MotdEntry.eligible depends on.
                    from = null;
                    to = null;
                }
            }
            LocalTime dailyFrom = null;
            LocalTime dailyTo = null;
            Object daily = map.get("daily");
            if (daily != null) {
                try {
                    // Times must be ISO like "18:00". The window is not swapped, because "22:00 -
                    // 02:00" is meant to wrap midnight.
                    String[] parts = String.valueOf(daily).split("-", 2);
                    dailyFrom = LocalTime.parse(parts[0].trim());
                    dailyTo = LocalTime.parse(parts[1].trim());
                } catch (RuntimeException e) {
                    log.warning("Ignoring bad 'daily' value \"" + daily
                            + "\" (expected \"18:00 - 23:00\", 24h with leading zeros).");
                    dailyFrom = null;
                    dailyTo = null;
                }
            }
            return new MotdEntry(lines, icon, hover, weight, from, to, dailyFrom, dailyTo);
        }
        return null;
    }

    /** Loose YAML line values become strings; null elements (stray "- ") are dropped. */
    private static List<String> stringLines(Object value) {
        if (value instanceof List<?> list) {
            // Null list elements are dropped, and other items become strings, so "- 5" gives "5".
            return list.stream().filter(Objects::nonNull).map(String::valueOf).toList();
        }
        // A multi-line YAML string becomes one line per newline.
        if (value instanceof String s) return List.of(s.split("\n"));
        return value == null ? List.of() : List.of(String.valueOf(value));
    }

    private static List<String> limitTwo(List<String> lines) {
        // Copies in both cases, so the result stays unmodifiable whatever list the caller passed.
        return lines.size() <= 2 ? List.copyOf(lines) : List.copyOf(lines.subList(0, 2));
    }

    /**
     * The fallback pattern is assumed valid. A bad configured pattern such as "HH:mm:q" logs a
     * warning and uses the default instead.
     */
    private static DateTimeFormatter formatter(String pattern, String fallback, Locale locale, Logger log) {
        try {
            return DateTimeFormatter.ofPattern(pattern, locale);
        } catch (IllegalArgumentException e) {
            log.warning("Bad format pattern \"" + pattern + "\" — using \"" + fallback + "\".");
            return DateTimeFormatter.ofPattern(fallback, locale);
        }
    }
}
