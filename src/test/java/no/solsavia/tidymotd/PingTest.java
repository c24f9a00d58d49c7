/*
 * Each test writes a config, pings, and reads the ping's output lines: motd lines first, then
 * players, hover and version where present, with the icon last. The tests cover sequential and
 * weighted rotation, date and daily gates, icons, hover text, the player count, the version text,
 * maintenance and live values.
 */
package no.solsavia.tidymotd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Jobs 2 to 7: what a ping shows. */
class PingTest extends ServerTest {

    @Test
    void sequentialRotationRendersPlaceholdersAndFormats() throws Exception {
        config("""
                formats: {date: "yyyy"}
                random-player-fallback: nobody
                motds:
                  - lines: ["<red>{online}/{max} {date} {random-player} {unique-players}", "&a{tps}", "third"]
                  - "<center>mid"
                """);
        List<String> first = run("ping");
        // A line with a tag goes through MiniMessage, so <red> becomes &c with a closing &r.
        // {online} renders 0, {max} 20 and {unique-players} 0, and {random-player} falls back
        // because no one is online.
        assertEquals("motd: &c0/20 " + LocalDate.now().getYear() + " nobody 0&r", first.get(0));
        // A line without tags keeps its & code, and {tps} renders 20.0 here.
        assertEquals("motd: &a20.0", first.get(1));
        assertEquals("players: 0/20", first.get(2), "at most two lines");
        // "mid" is 14 px wide (m 6, i 2, d 6): (270 - 14) / 2 / 4 = 32 spaces.
        assertEquals("motd: " + " ".repeat(32) + "mid", run("ping").get(0));
        assertTrue(run("ping").get(0).startsWith("motd: &c0/20"), "the rotation starts over");
    }

    /**
     * Weights 9 and 1 give about 180 heavy against 20 light in 200 pings. The bounds are loose:
     * light is all but sure to appear (0.9^200 is about 7e-10), and heavy above three times light
     * only needs light under 50.
     */
    @Test
    void randomOrderFollowsTheWeights() throws Exception {
        config("""
                order: random
                motds:
                  - {lines: [heavy], weight: 9}
                  - {lines: [light]}
                """);
        int heavy = 0;
        int light = 0;
        for (int i = 0; i < 200; i++) {
            String motd = run("ping").get(0);
            heavy += motd.equals("motd: heavy") ? 1 : 0;
            light += motd.equals("motd: light") ? 1 : 0;
        }
        assertEquals(200, heavy + light);
        assertTrue(light > 0 && heavy > 3 * light, heavy + " heavy, " + light + " light");
    }

    @Test
    void timeGatesLeaveOutEntriesOutsideTheirWindow() throws Exception {
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        // Both times are taken from now, so the daily windows fall around the moment the test
        // runs.
        String soon = LocalTime.now().plusMinutes(10).format(hhmm);
        String later = LocalTime.now().plusMinutes(20).format(hhmm);
        config("motds:\n"
                + "  - {lines: [past], between: 2020-01-01 / 2020-01-31}\n"
                + "  - {lines: [notyet], daily: " + soon + " - " + later + "}\n"
                // From later round midnight to soon: a window that holds now.
                + "  - {lines: [now], between: " + LocalDate.now().minusDays(1) + " / " + LocalDate.now().plusDays(1)
                + ", daily: " + later + " - " + soon + "}\n"
                + "  - {lines: [ungated], daily: 25:00 - 26:00}\n");
        // Hours 25 and 26 are refused with a warning, but the entry is kept with no daily gate.
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Ignoring bad 'daily' value \"25:00 - 26:00\"")));
        // Only now and ungated are eligible, so sequential order alternates between them.
        assertEquals(List.of("motd: now", "motd: ungated", "motd: now"),
                List.of(run("ping").get(0), run("ping").get(0), run("ping").get(0)));
    }

    @Test
    void iconsComeFromEntriesOrRotationAndBadOnesAreRefused() throws Exception {
        Files.createDirectories(folder.resolve("icons"));
        // a.png is a 64x64 png, small.png has the wrong size and text.png is not an image, so only
        // one icon loads.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", folder.resolve("icons/a.png").toFile());
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", folder.resolve("icons/small.png").toFile());
        Files.writeString(folder.resolve("icons/text.png"), "not a picture");
        config("""
                icons: {rotate: true}
                motds:
                  - {lines: [own], icon: a.png}
                  - {lines: [rotated]}
                  - {lines: [missing], icon: gone.png}
                """);
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Could not load icon small.png (must be 64x64 png)")));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Could not load icon text.png")));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("MOTD entry references unknown icon \"gone.png\"")));
        assertTrue(log.contains("Loaded 1 server icon(s)."));
        List<String> icons = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            List<String> ping = run("ping");
            // The icon is always the last output line, however many other lines the ping has.
            icons.add(ping.get(ping.size() - 1));
        }
        // The entry's own icon comes first. With rotate on, the entry that has no icon draws from
        // the loaded icons, of which only a.png exists. An unknown icon gives the server default
        // rather than a rotated one.
        assertEquals(List.of("icon: a.png", "icon: a.png", "icon: default"), icons);
    }

    @Test
    void hoverLinesReplaceThePlayerSampleAndAnEntrysOwnWins() throws Exception {
        run("join Alice");
        config("""
                hover: {enabled: true, lines: ["&aOnline: {online}"]}
                motds:
                  - {lines: [own], hover: [mine]}
                  - {lines: [global]}
                """);
        // The entry's own hover replaces the global hover and Alice's name in the player sample.
        assertEquals("hover: mine", run("ping").get(2));
        // Placeholders render inside hover lines too, so {online} shows 1.
        assertEquals(List.of("motd: global", "players: 1/20", "hover: &aOnline: 1"), run("ping").subList(0, 3));
    }

    @Test
    void playerCountAndVersionText() throws Exception {
        config("""
                player-count: {fake-max: 100}
                version-text: {text: "&cv{max}"}
                motds: ["{online}/{max}"]
                """);
        // fake-max changes both the shown max and {max}. With the version text always shown, the
        // protocol is set to -1, which matches no client.
        assertEquals(List.of("motd: 0/100", "players: 0/100", "version: &cv100 (protocol -1)"),
                run("ping").subList(0, 3));
        config("""
                player-count: {hide: true}
                version-text: {text: "Mine", always-show: false}
                motds: ["x"]
                """);
        // Hiding the count shows "hidden". With always-show off, the protocol stays the server's
        // 769.
        assertEquals(List.of("motd: x", "players: hidden", "version: Mine (protocol 769)"), run("ping").subList(0, 3));
    }

    @Test
    void maintenanceShowsItsOwnScreenWithRealCounts() throws Exception {
        Files.createDirectories(folder.resolve("icons"));
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", folder.resolve("icons/m.png").toFile());
        config("""
                player-count: {hide: true, fake-max: 5}
                motds: [normal]
                maintenance:
                  enabled: true
                  lines: ["<red>Down", "back at {max}", "dropped"]
                  icon: m.png
                  version-text: "Maintenance"
                  hover: [soon]
                """);
        // Maintenance ignores hide and fake-max and shows the real 0/20. Its lines are cut to two,
        // and it uses its own icon, hover and version text with protocol -1.
        assertEquals(List.of("motd: &cDown&r", "motd: back at 20", "players: 0/20", "hover: soon",
                "version: Maintenance (protocol -1)", "icon: m.png"), run("ping"));
    }

    @Test
    void liveValuesFollowJoinsAndTheSnapshotTask() throws Exception {
        config("snapshot-seconds: 1\nrandom-player-fallback: nobody\nmotds: [\"{unique-players} {random-player} {tps}\"]");
        assertTrue(run("ping").get(0).startsWith("motd: 0 nobody "));
        run("join Alice");
        // A second join by the same name still counts as one unique player.
        run("join Alice");
        String motd = run("ping").get(0);
        // {random-player} comes from a snapshot the task refreshes each second, so the test polls
        // up to 4 seconds, at 100 ms a try, until the name appears.
        for (int i = 0; i < 40 && motd.contains("nobody"); i++) {
            Thread.sleep(100);
            motd = run("ping").get(0);
        }
        assertTrue(motd.startsWith("motd: 1 Alice "), motd);
        assertTrue(Double.parseDouble(motd.substring(motd.lastIndexOf(' '))) <= 20.0, motd);
    }
}
