/*
 * Builds the server-list response for each ping by choosing an MOTD entry that is eligible at the
 * current time, expanding placeholders, and setting the text, icon, hover list and version label
 * on the ping event. Pings are handled asynchronously, so a repeating main-thread task copies
 * player names and TPS into an immutable snapshot, and each ping reads the volatile settings and
 * snapshot once. A full load migrates old list formats, parses settings, loads icons, checks icon
 * references and restarts the snapshot task. Command edits write config.yml and reparse settings
 * only. Maintenance mode replaces the whole rotation.
 */
package no.solsavia.tidymotd;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.JoinConfiguration;

import no.solsavia.tidymotd.libs.common.update.ModrinthUpdateChecker;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.CachedServerIcon;

/**
 * Dynamic MOTD plugin: structured config, live placeholders, a periodically
 * captured server-state snapshot (no Bukkit access off the main thread),
 * ping handling via Paper's PaperServerListPingEvent, and Modrinth update
 * checks.
 */
public final class TidyMOTD extends JavaPlugin implements Listener {

    /** Snapshotted server state; replaced as a whole by the tick task. */
    record Snapshot(List<String> players, double tps) {}

    /** Immutable per-ping rendering context. */
    record Ctx(int online, int max, String randomPlayer, LocalDateTime now,
               double tps, int unique, Settings settings) {}

    private static final int BSTATS_PLUGIN_ID = 32367;
    private static final String MODRINTH_SLUG = "tidymotd";

    /** Parsed config; swapped wholesale on reload. */
    private volatile Settings settings;
    /**
     * Starts empty with 20.0 TPS so a ping that arrives before the first capture still renders;
     * loadEverything replaces it right away.
     */
    private volatile Snapshot snapshot = new Snapshot(List.of(), 20.0);
    /**
     * Keyed by file name for per-entry lookups, while iconList holds the same icons in load order
     * for random rotation; loadIcons replaces both together.
     */
    private volatile Map<String, CachedServerIcon> icons = Map.of();
    private volatile List<CachedServerIcon> iconList = List.of();

    /** Round-robin rotation counter ("sequential" order). */
    private final AtomicInteger rotation = new AtomicInteger();
    /** Players who have ever joined (offline population + this session). */
    private final AtomicInteger uniquePlayers = new AtomicInteger();

    /** True until the hover player-list API proves unsupported on this build. */
    private volatile boolean hoverSupported = true;
    /**
     * Kept so restartSnapshotTask can cancel the previous timer; without it each reload would add
     * another repeating task.
     */
    private BukkitTask snapshotTask;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Settings are loaded before this listener is registered, so pings reaching it find parsed
        // settings.
        loadEverything();
        getServer().getPluginManager().registerEvents(this, this);

        // getCommand returns null when the command is not declared in plugin.yml; one handler
        // serves as both executor and tab completer.
        PluginCommand command = getCommand("tidymotd");
        if (command != null) {
            MotdCommand handler = new MotdCommand(this);
            command.setExecutor(handler);
            command.setTabCompleter(handler);
        }

        Metrics metrics = new Metrics(this, BSTATS_PLUGIN_ID);
        // The supplier reads the field each time the chart is sampled, so it reflects the order
        // mode after any reload.
        metrics.addCustomChart(new SimplePie("order_mode",
                () -> settings.randomOrder() ? "random" : "sequential"));

        ModrinthUpdateChecker.check(this, MODRINTH_SLUG);
    }

    // ── Config lifecycle ─────────────────────────────────────────────

    /** Reloads config.yml and icons from disk (Bukkit caches otherwise). */
    void reloadFromDisk() {
        // reloadConfig re-reads the file into getConfig(); loadEverything alone would reparse the
        // cached copy.
        reloadConfig();
        loadEverything();
    }

    /** Full load: config, icons, unique count, snapshot task. */
    private void loadEverything() {
        // Runs before Settings.load so the parser only sees map entries.
        migrateOldConfig();
        settings = Settings.load(getConfig(), getLogger());
        // Resetting makes sequential order start again at the first eligible entry of the new
        // list.
        rotation.set(0);
        loadIcons();
        validateIconRefs();
        // Seeds the count from every known offline player; onJoin adds first-time joiners from
        // then on.
        uniquePlayers.set(getServer().getOfflinePlayers().length);
        restartSnapshotTask();
        // The timer's first run waits a full period, so an immediate capture keeps the snapshot
        // current after a reload.
        takeSnapshot();
        if (settings.entries().isEmpty() && !settings.maintenance().enabled()) {
            getLogger().warning("No MOTDs configured — the default server MOTD will be shown.");
        }
    }

    /** Reparses config only (command edits) without touching icons/tasks. */
    private void applySettings() {
        settings = Settings.load(getConfig(), getLogger());
        rotation.set(0);
        validateIconRefs();
    }

    /**
     * If 'motds' holds old-style entries (plain strings or 2-line lists)
     * instead of maps, converts them to the structured format in place,
     * backing up the file first. Only ever runs once: the converted config
     * saves maps, which this check skips.
     */
    private void migrateOldConfig() {
        List<?> raw = getConfig().getList("motds");
        // Migration runs when at least one item is a string or list; map items in a mixed list are
        // kept with their keys turned into strings.
        if (raw == null
                || raw.stream().noneMatch(r -> r instanceof String || r instanceof List)) {
            return;
        }
        File source = new File(getDataFolder(), "config.yml");
        try {
            // A failed backup is only logged and the conversion still goes ahead.
            Files.copy(source.toPath(),
                    new File(getDataFolder(), "config.yml.bak").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().warning("Could not back up config.yml before migration: " + e.getMessage());
        }
        List<Map<String, Object>> converted = new ArrayList<>();
        for (Object item : raw) {
            if (item instanceof Map<?, ?> map) {
                Map<String, Object> copy = new LinkedHashMap<>();
                map.forEach((k, v) -> copy.put(String.valueOf(k), v));
                converted.add(copy);
            } else if (item instanceof List<?> pair) {
                Map<String, Object> entry = new LinkedHashMap<>();
                // Keeps at most two lines, so ["A", "B", "C"] becomes lines ["A", "B"]; null items
                // fall through all branches and are dropped.
                entry.put("lines", pair.stream().map(String::valueOf).limit(2).toList());
                converted.add(entry);
            } else if (item != null) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("lines", List.of(String.valueOf(item)));
                converted.add(entry);
            }
        }
        getConfig().set("motds", converted);
        // The saved list holds only maps, so the check above returns early on later loads.
        saveConfig();
        getLogger().info("Migrated 'motds' to the structured 1.1.0 format (backup: config.yml.bak).");
    }

    private void loadIcons() {
        File dir = new File(getDataFolder(), "icons");
        // Failure only warns; listFiles on a missing folder returns null, which the check below
        // handles.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            getLogger().warning("Could not create the icons/ folder.");
        }
        Map<String, CachedServerIcon> loaded = new LinkedHashMap<>();
        // The filter ignores case, so "Logo.PNG" loads, but the map key keeps the original
        // spelling and config references must match it exactly.
        File[] files = dir.listFiles((d, name) -> name.toLowerCase(Locale.ROOT).endsWith(".png"));
        if (files != null) {
            for (File file : files) {
                try {
                    loaded.put(file.getName(), getServer().loadServerIcon(file));
                } catch (Exception e) {
                    getLogger().warning("Could not load icon " + file.getName()
                            + " (must be 64x64 png): " + e.getMessage());
                }
            }
        }
        icons = Map.copyOf(loaded);
        iconList = List.copyOf(loaded.values());
        if (!loaded.isEmpty()) {
            getLogger().info("Loaded " + loaded.size() + " server icon(s).");
        }
    }

    /** Warns about icon filenames referenced in config but missing on disk. */
    private void validateIconRefs() {
        // A null icon means the entry names no fixed icon, so only named icons are checked.
        for (MotdEntry entry : settings.entries()) {
            if (entry.icon() != null && !icons.containsKey(entry.icon())) {
                getLogger().warning("MOTD entry references unknown icon \"" + entry.icon()
                        + "\" — put it in plugins/TidyMOTD/icons/ and reload.");
            }
        }
        String maintenanceIcon = settings.maintenance().icon();
        // A blank maintenance icon means none is set.
        if (!maintenanceIcon.isBlank() && !icons.containsKey(maintenanceIcon)) {
            getLogger().warning("Maintenance icon \"" + maintenanceIcon + "\" not found in icons/.");
        }
    }

    /** (Re)starts the repeating snapshot capture at the configured period. */
    private void restartSnapshotTask() {
        if (snapshotTask != null) {
            snapshotTask.cancel();
        }
        // Converts seconds to ticks at 20 per second: 5 seconds gives 100 ticks, used as both the
        // initial delay and the repeat period.
        long period = settings.snapshotSeconds() * 20L;
        snapshotTask = getServer().getScheduler().runTaskTimer(this, this::takeSnapshot, period, period);
    }

    /** Captures the live server state for async ping rendering. Main thread. */
    private void takeSnapshot() {
        List<String> names = getServer().getOnlinePlayers().stream().map(Player::getName).toList();
        // Paper's getTPS()[0] is the one-minute average; capping at 20.0 keeps {tps} from showing
        // values above 20.
        snapshot = new Snapshot(names, Math.min(20.0, getServer().getTPS()[0]));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Only a player's first join counts, so returning players are not added again.
        if (!event.getPlayer().hasPlayedBefore()) {
            uniquePlayers.incrementAndGet();
        }
    }

    // ── Ping handling (async) ────────────────────────────────────────

    @EventHandler
    public void onPing(PaperServerListPingEvent event) {
        // Local copies let the whole ping use one consistent settings and snapshot pair, even if a
        // reload swaps the fields partway through.
        Settings s = settings;   // single volatile reads: snapshot semantics
        Snapshot snap = snapshot;
        if (s == null) {
            return;
        }
        boolean maintenance = s.maintenance().enabled();

        // In maintenance, hidden players and the fake maximum are not applied, so the real counts
        // reach the context.
        if (!maintenance) {
            if (s.hidePlayers()) {
                event.setHidePlayers(true);
            }
            if (s.fakeMax() >= 0) {
                event.setMaxPlayers(s.fakeMax());
            }
        }

        // Built after setMaxPlayers, so {max} shows the fake maximum when one is set.
        Ctx ctx = new Ctx(event.getNumPlayers(), event.getMaxPlayers(),
                pickRandom(snap.players(), s.randomPlayerFallback()),
                LocalDateTime.now(), snap.tps(), uniquePlayers.get(), s);

        if (maintenance) {
            applyMaintenance(event, ctx);
            return;
        }

        // With no eligible entry, the event keeps its default MOTD and icon.
        MotdEntry entry = pickEntry(s, ctx.now());
        if (entry != null) {
            event.motd(renderLines(entry.lines(), ctx));
            CachedServerIcon icon = iconFor(entry, s);
            if (icon != null) {
                event.setServerIcon(icon);
            }
        }

        // Hover lines come from the entry's own hover list first, then from the global hover lines
        // if they are enabled, and otherwise there are none.
        List<String> hover = entry != null && entry.hover() != null
                ? entry.hover()
                : s.hoverEnabled() ? s.hoverLines() : null;
        applyHover(event, hover, ctx);

        if (!s.versionText().isEmpty()) {
            // Parsed markup is serialized to section codes because setVersion takes a legacy
            // string.
            event.setVersion(Text.SECTION.serialize(Text.parse(substitute(s.versionText(), ctx))));
            if (s.versionAlways()) {
                // A protocol number that matches no client makes clients show the version text in
                // place of the player count.
                event.setProtocolVersion(-1);
            }
        }
    }

    /** Renders the maintenance screen, ignoring all MOTD rotation. */
    private void applyMaintenance(PaperServerListPingEvent event, Ctx ctx) {
        Settings.Maintenance maintenance = ctx.settings().maintenance();
        // Empty maintenance lines leave the event's existing MOTD in place.
        if (!maintenance.lines().isEmpty()) {
            event.motd(renderLines(maintenance.lines(), ctx));
        }
        if (!maintenance.icon().isBlank()) {
            CachedServerIcon icon = icons.get(maintenance.icon());
            if (icon != null) {
                event.setServerIcon(icon);
            }
        }
        applyHover(event, maintenance.hover(), ctx);
        if (!maintenance.versionText().isEmpty()) {
            event.setVersion(Text.SECTION.serialize(Text.parse(
                    substitute(maintenance.versionText(), ctx))));
            // Unlike normal mode, where versionAlways decides, maintenance always forces the
            // version text whenever it is set.
            event.setProtocolVersion(-1);
        }
    }

    /** Picks the MOTD entry to show for this ping, or null for none. */
    private MotdEntry pickEntry(Settings s, LocalDateTime now) {
        // Eligibility is checked against this ping's time, so time-limited entries join or leave
        // the pool on each ping.
        List<MotdEntry> eligible = new ArrayList<>(s.entries().size());
        for (MotdEntry entry : s.entries()) {
            if (entry.eligible(now)) {
                eligible.add(entry);
            }
        }
        if (eligible.isEmpty()) {
            return null;
        }
        if (!s.randomOrder()) {
            // sequential: deterministic round-robin
            return eligible.get(Math.floorMod(rotation.getAndIncrement(), eligible.size()));
        }
        // weighted random
        int total = 0;
        for (MotdEntry entry : eligible) {
            total += entry.weight();
        }
        // With weights 1 and 3 the total is 4; a roll of 0 picks the first entry, and rolls 1 to 3
        // stay at 0 or above after subtracting 1, so the second is picked 3 times in 4.
        int roll = ThreadLocalRandom.current().nextInt(total);
        for (MotdEntry entry : eligible) {
            roll -= entry.weight();
            if (roll < 0) {
                return entry;
            }
        }
        return eligible.get(eligible.size() - 1);
    }

    private CachedServerIcon iconFor(MotdEntry entry, Settings s) {
        if (entry.icon() != null) {
            return icons.get(entry.icon());   // null (missing file) leaves vanilla icon
        }
        List<CachedServerIcon> rotate = iconList;
        // A random loaded icon is used only when the entry names no fixed icon and rotation is
        // enabled.
        if (s.iconRotate() && !rotate.isEmpty()) {
            return rotate.get(ThreadLocalRandom.current().nextInt(rotate.size()));
        }
        return null;
    }

    /**
     * Replaces the player list shown on hover with the given lines, each
     * rendered and serialized to section-formatted text.
     */
    private void applyHover(PaperServerListPingEvent event, List<String> lines, Ctx ctx) {
        // After the first linkage failure hover is skipped for the rest of the process, since the
        // flag is never set back.
        if (lines == null || lines.isEmpty() || !hoverSupported) {
            return;
        }
        try {
            List<PaperServerListPingEvent.ListedPlayerInfo> listed = event.getListedPlayers();
            // Clearing the real player sample makes only the configured lines appear.
            listed.clear();
            for (int i = 0; i < lines.size(); i++) {
                String name = Text.SECTION.serialize(Text.parse(substitute(lines.get(i), ctx)));
                // UUID(0, i) gives each line a distinct id; the third line gets
                // 00000000-0000-0000-0000-000000000002.
                listed.add(new PaperServerListPingEvent.ListedPlayerInfo(name, new UUID(0L, i)));
            }
        } catch (NoSuchMethodError | NoClassDefFoundError e) {
            hoverSupported = false;
            getLogger().warning("Custom hover text needs a newer Paper build — hover disabled.");
        }
    }

    // ── Rendering ────────────────────────────────────────────────────

    /** Renders up to two MOTD lines joined by a newline. */
    Component renderLines(List<String> lines, Ctx ctx) {
        List<Component> rendered = new ArrayList<>(2);
        // Lines after the second are ignored; a single line gives a one-line MOTD.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            rendered.add(Text.motdLine(substitute(lines.get(i), ctx)));
        }
        return Component.join(JoinConfiguration.newlines(), rendered);
    }

    /** Expands all placeholders in one raw line from ctx. */
    String substitute(String s, Ctx ctx) {
        // Skips the whole replacement chain when no placeholder can be present.
        if (s.indexOf('{') < 0) {
            return s;
        }
        Settings cfg = ctx.settings();
        // Placeholders are replaced as literal text and unknown braces stay as written; {tps} uses
        // Locale.ROOT so 19.5 always renders with a dot.
        return s
                .replace("{online}", String.valueOf(ctx.online()))
                .replace("{max}", String.valueOf(ctx.max()))
                .replace("{time}", cfg.timeFmt().format(ctx.now()))
                .replace("{date}", cfg.dateFmt().format(ctx.now()))
                .replace("{day}", cfg.dayFmt().format(ctx.now()))
                .replace("{tps}", String.format(Locale.ROOT, "%.1f", ctx.tps()))
                .replace("{random-player}", ctx.randomPlayer())
                .replace("{unique-players}", String.valueOf(ctx.unique()));
    }

    private static String pickRandom(List<String> players, String fallback) {
        // The fallback text is used when the snapshot holds no players, such as on an empty
        // server.
        return players.isEmpty() ? fallback
                : players.get(ThreadLocalRandom.current().nextInt(players.size()));
    }

    // ── Command support (main thread) ────────────────────────────────

    Settings settings() {
        return settings;
    }

    /** Ping context with live values, for command previews. Main thread. */
    Ctx commandCtx() {
        // Online and max counts come live from the server, but the random player and TPS still
        // come from the snapshot.
        Snapshot snap = snapshot;
        Settings s = settings;
        return new Ctx(getServer().getOnlinePlayers().size(), getServer().getMaxPlayers(),
                pickRandom(snap.players(), s.randomPlayerFallback()),
                LocalDateTime.now(), snap.tps(), uniquePlayers.get(), s);
    }

    /** Appends a MOTD entry to config.yml and reloads. Main thread. */
    void addEntry(List<String> lines) {
        // Works on a new list built from the current entries, starting empty when the key is
        // missing.
        List<Object> raw = new ArrayList<>(getConfig().getList("motds", new ArrayList<>()));
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("lines", List.copyOf(lines));
        raw.add(entry);
        getConfig().set("motds", raw);
        saveConfig();
        // Only settings are reparsed; icons and the snapshot task stay as they are until a full
        // reload.
        applySettings();
    }

    /**
     * Removes the 1-based entry number and reloads.
     *
     * @return true if the index was valid and an entry was removed
     */
    boolean removeEntry(int index) {
        List<Object> raw = new ArrayList<>(getConfig().getList("motds", new ArrayList<>()));
        // Numbering starts at 1: index 1 removes the first entry, while 0 or a value past the end
        // returns false without saving.
        if (index < 1 || index > raw.size()) {
            return false;
        }
        raw.remove(index - 1);
        getConfig().set("motds", raw);
        saveConfig();
        applySettings();
        return true;
    }

    /** Toggles maintenance mode and reloads. Main thread. */
    void setMaintenance(boolean on) {
        // Saved before reparsing, so the next ping sees the new mode through the swapped settings.
        getConfig().set("maintenance.enabled", on);
        saveConfig();
        applySettings();
    }
}
