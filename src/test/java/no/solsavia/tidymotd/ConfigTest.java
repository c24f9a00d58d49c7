/*
 * These tests check how config.yml is read and repaired. One test covers a one-time rewrite of
 * old-style motds with a backup. The other loads a YAML file straight through Settings.load and
 * checks which bad values are skipped, replaced by defaults or warned about.
 */
package no.solsavia.tidymotd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Job 8 and the rules Settings.load reads config.yml by. */
class ConfigTest extends ServerTest {

    @Test
    void oldStyleMotdsAreConvertedOnceWithABackup() throws Exception {
        // There are three old shapes: a plain string, a bare list of three lines, and a map that
        // already has lines.
        String old = "order: sequential\nmotds:\n- plain\n- [first, second, third]\n- {lines: [kept]}\n";
        Files.writeString(folder.resolve("config.yml"), old);
        run("tidymotd reload");
        assertEquals(old, Files.readString(folder.resolve("config.yml.bak")));
        // Each entry becomes a map with lines, and the three-line list is cut to two.
        assertEquals(List.of(Map.of("lines", List.of("plain")), Map.of("lines", List.of("first", "second")),
                Map.of("lines", List.of("kept"))),
                YamlConfiguration.loadConfiguration(folder.resolve("config.yml").toFile()).getList("motds"));
        assertTrue(log.contains("Migrated 'motds' to the structured 1.1.0 format (backup: config.yml.bak)."));
        log.clear();
        run("tidymotd reload");
        // The second reload finds the structured form already there, so it neither migrates nor
        // logs.
        assertEquals(List.of(), log);
        assertEquals("motd: plain", run("ping").get(0));
    }

    @Test
    void settingsSkipOrDefaultWhatTheyCannotRead() throws Exception {
        Path file = root.resolve("settings.yml");
        // These values are chosen to hit every repair path: zero seconds, a bad pattern, an entry
        // without lines, a bare number, weights 0 and "many", a reversed date range, a blank icon,
        // and lines given as one string with newlines.
        Files.writeString(file, """
                snapshot-seconds: 0
                formats: {time: "{HH}", locale: nb}
                motds:
                  - {icon: a.png}
                  - 7
                  - {lines: [a], weight: 0, between: 2026-12-31 / 2026-12-01, icon: " "}
                  - {lines: "b\\nc\\nd", weight: many, between: 2026-12-01 to 2026-12-31, daily: 9-10}
                """);
        log.clear();
        Settings settings = Settings.load(YamlConfiguration.loadConfiguration(file.toFile()), Logger.getLogger("TidyMOTD"));
        // The warnings follow the order Settings reads keys, not file order: the formats warning
        // comes last. The bare 7 entry, the zero weight and the blank icon are all dropped or
        // defaulted without a warning.
        assertEquals(List.of("Skipping a motd entry without 'lines'.",
                "Ignoring bad 'between' value \"2026-12-01 to 2026-12-31\" (expected \"2026-12-01 / 2026-12-31\").",
                "Ignoring bad 'daily' value \"9-10\" (expected \"18:00 - 23:00\", 24h with leading zeros).",
                "Bad format pattern \"{HH}\" — using \"HH:mm\"."), log);
        MotdEntry reversed = settings.entries().get(0);
        // The reversed range is swapped into order rather than refused, and weight 0 becomes 1.
        assertEquals(List.of(1, LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 31)),
                List.of(reversed.weight(), reversed.from(), reversed.to()));
        assertNull(reversed.icon());
        MotdEntry bad = settings.entries().get(1);
        // The string splits on newlines and, like a list, keeps two lines; "many" falls back to
        // weight 1.
        assertEquals(List.of(List.of("b", "c"), 1), List.of(bad.lines(), bad.weight()));
        assertNull(bad.from());
        assertNull(bad.dailyFrom());
        assertEquals(2, settings.entries().size());
        // A snapshot-seconds of 0 is raised to 1.
        assertEquals(1, settings.snapshotSeconds());
        assertEquals("09:05", settings.timeFmt().format(LocalTime.of(9, 5)));
        // Locale nb gives Norwegian day names; 2026-12-14 is a Monday, so the day reads "mandag".
        assertEquals("mandag", settings.dayFmt().format(LocalDate.of(2026, 12, 14)));
    }
}
