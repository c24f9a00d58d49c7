/*
 * Each test drives /tidymotd through the booted server and compares the replies as whole lists,
 * colours written as & codes, so any change to a message's wording, colour or line count breaks
 * it. config writes config.yml, clears the log, reloads and returns the reload reply. Commands
 * that change settings are checked three ways: in the reply, in the saved config.yml, and in the
 * next ping.
 */
package no.solsavia.tidymotd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

/** Jobs 9 to 15: /tidymotd and its subcommands. */
class CommandTest extends ServerTest {

    @Test
    void reloadRereadsTheConfig() throws Exception {
        // config adds order: sequential here, so the reply names sequential order for the single
        // entry.
        assertEquals(List.of("&aTidyMOTD reloaded — 1 MOTD(s), sequential order."), config("motds: [one]"));
        assertEquals("motd: one", run("ping").get(0));
        // This YAML names an order, so random is kept. It has no motds key, so the count drops to
        // 0.
        assertEquals(List.of("&aTidyMOTD reloaded — 0 MOTD(s), random order, MAINTENANCE ON."),
                config("order: random\nmaintenance: {enabled: true}"));
        config("motds: []");
        // The log was cleared just before this reload, so the warning must come from this reload
        // and not from startup.
        assertTrue(log.contains("No MOTDs configured — the default server MOTD will be shown."));
        assertEquals(List.of("&eNo MOTDs configured."), run("tidymotd list"));
    }

    @Test
    void listShowsNumberedEntriesWithTheirSettings() throws Exception {
        config("""
                motds:
                  - "<center><gold>Hi</center>"
                  - {lines: [two], weight: 2, icon: a.png, between: 2026-01-01 / 2026-02-01, daily: 22:00 - 02:00, hover: []}
                """);
        // Entry #1 sets only lines, so it shows no settings. Its gold tag comes back as &6 and its
        // centering is dropped. Entry #2 lists its settings after &8: between joined by "..",
        // daily with no spaces, and hover named even though its list is empty.
        assertEquals(List.of("&6MOTDs (2, sequential):", "&7#1 &6Hi",
                "&7#2 two&8 weight=2 icon=a.png between=2026-01-01..2026-02-01 daily=22:00-02:00 hover"),
                run("tidymotd list"));
    }

    @Test
    void previewRendersEveryEntryOrTheMaintenanceScreen() throws Exception {
        // With one player joined, {online} renders as 1 and {random-player} has a name to pick.
        run("join Alice");
        config("motds: [\"{online} {random-player}\", [a, b]]");
        assertEquals(List.of("&6Preview (centering is approximate in chat):", "&8— #1 —", "1 Alice",
                "&8— #2 —", "a\nb"), run("tidymotd preview"));
        // While maintenance is on, preview shows the maintenance lines in place of every entry;
        // {max} renders as the server's 20.
        config("motds: [x]\nmaintenance: {enabled: true, lines: [\"&cClosed {max}\"]}");
        assertEquals(List.of("&cMaintenance mode is ON — clients currently see:", "&cClosed 20"),
                run("tidymotd preview"));
    }

    @Test
    void maintenanceShowsAndSwitchesTheModeAndSavesIt() throws Exception {
        config("motds: [open]");
        assertEquals(List.of("&aMaintenance mode is OFF. Use /tidymotd maintenance on|off."),
                run("tidymotd maintenance"));
        assertEquals(List.of("&cMaintenance mode ENABLED (persisted to config)."), run("tidymotd maintenance on"));
        assertTrue(Files.readString(folder.resolve("config.yml")).contains("enabled: true"));
        // Maintenance with no lines of its own leaves the server's default MOTD in the ping.
        assertEquals("motd: A Minecraft Server", run("ping").get(0));
        // The argument "maybe" is neither on nor off, yet it gets the already-ON answer; the test
        // pins that behaviour.
        assertEquals(List.of("&eMaintenance mode is already ON."), run("tidymotd maintenance maybe"));
        run("tidymotd maintenance off");
        assertEquals("motd: open", run("ping").get(0));
    }

    @Test
    void addSplitsOnTheFirstDoubleBarAndSaves() throws Exception {
        config("motds: [one]");
        // Only the first || splits, so "b   || c" becomes the second line, with its run of spaces
        // coming back as one.
        assertEquals(List.of("&aAdded MOTD #2:", "a\nb || c"), run("tidymotd add a || b   || c"));
        assertTrue(Files.readString(folder.resolve("config.yml")).contains("- b || c"));
        run("tidymotd reload");
        // Index 0 is the header and index 1 is entry one. List shows only the first line of entry
        // #2.
        assertEquals("&7#2 a", run("tidymotd list").get(2));
        // Text made only of || gives the general usage, not the add usage that a bare add gets.
        assertEquals("&eUsage: /tidymotd <reload|list|preview|maintenance on|off|add <text>|remove <#>>",
                run("tidymotd add ||").get(0));
        assertEquals(List.of("&eUsage: /tidymotd add <text> (use || to split two lines)"), run("tidymotd add"));
    }

    @Test
    void removeTakesAListNumberAndAnswersBadOnes() throws Exception {
        config("motds: [one, two]");
        assertEquals(List.of("&aRemoved MOTD #1. 1 remaining."), run("tidymotd remove 1"));
        assertTrue(Files.readString(folder.resolve("config.yml")).contains("- two"));
        // Numbers are 1-based and checked against what remains: after one removal, both 0 and 2
        // are refused.
        assertEquals(List.of("&cNo MOTD #0 — see /tidymotd list."), run("tidymotd remove 0"));
        assertEquals(List.of("&cNo MOTD #2 — see /tidymotd list."), run("tidymotd remove 2"));
        assertEquals(List.of("&eUsage: /tidymotd remove <#> (see /tidymotd list)"), run("tidymotd remove"));
        assertEquals("motd: two", run("ping").get(0));
    }

    @Test
    void usagePermissionsAndTabCompletion() throws Exception {
        String usage = "&eUsage: /tidymotd <reload|list|preview|maintenance on|off|add <text>|remove <#>>";
        assertEquals(List.of(usage), run("tidymotd"));
        assertEquals(List.of(usage), run("tidymotd nonsense"));
        run("join Bob");
        // "as Bob" runs the line as the joined player, and his replies come back prefixed "(to
        // Bob)".
        assertEquals(List.of("(to Bob) &cYou don't have permission to do that."), run("as Bob tidymotd reload"));

        List<String> heard = new ArrayList<>();
        // This sender holds only tidymotd.reload, so one sender can show permission being checked
        // per subcommand.
        CommandSender reloader = new CommandSender() {
            @Override
            public boolean hasPermission(String permission) {
                return permission.equals("tidymotd.reload");
            }

            @Override
            public void sendMessage(Component message) {
                heard.add(Text.AMPERSAND.serialize(message));
            }
        };
        server.dispatch(reloader, "tidymotd reload");
        server.dispatch(reloader, "tidymotd maintenance on");
        assertTrue(heard.get(0).startsWith("&aTidyMOTD reloaded"));
        assertEquals("&cYou don't have permission to do that.", heard.get(1));
        // Completion offers only the subcommands this sender may run, and nothing below
        // maintenance.
        assertEquals(List.of("reload"), server.complete(reloader, "tidymotd "));
        assertEquals(List.of(), server.complete(reloader, "tidymotd maintenance "));
        // The tab line joins the suggestions with ", " into one reply line.
        assertEquals(List.of("reload, remove"), run("tab tidymotd re"));
        assertEquals(List.of("on, off"), run("tab tidymotd maintenance "));
        // Matching ignores case, and suggestions come back in lower case.
        assertEquals(List.of("off"), run("tab tidymotd MAINTENANCE OF"));
    }
}
