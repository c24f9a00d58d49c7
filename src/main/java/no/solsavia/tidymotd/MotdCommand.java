/*
 * Handles the tidymotd command and its tab completion for a TidyMOTD plugin instance. onCommand
 * picks a handler from the first argument, case-insensitively. Each handler checks permissions
 * first, reads the current Settings from the plugin and replies with Adventure components.
 * Handlers that change state (reload, maintenance, add, remove) call the plugin first and then
 * read settings again, so the reply shows the state after the change.
 */
package no.solsavia.tidymotd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

final class MotdCommand implements CommandExecutor, TabCompleter {

    /**
     * Tab completion suggests these in this order, filtered by permission and by the typed prefix.
     */
    private static final List<String> SUBCOMMANDS =
            List.of("reload", "list", "preview", "maintenance", "add", "remove");

    private final TidyMOTD plugin;

    MotdCommand(TidyMOTD plugin) {
        this.plugin = plugin;
    }

    /**
     * Admin permission grants every subcommand, and reload also accepts its own narrower node.
     */
    private static boolean admin(CommandSender sender) {
        return sender.hasPermission("tidymotd.admin");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the key is the empty string, which falls to the usage text.
        // Locale.ROOT keeps lowercasing the same on every server locale.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> reload(sender);
            case "list" -> list(sender);
            case "preview" -> preview(sender);
            case "maintenance" -> maintenance(sender, args);
            case "add" -> add(sender, args);
            case "remove" -> remove(sender, args);
            default -> usage(sender);
        }
        // Always true, because each branch sends its own feedback and Bukkit would otherwise add
        // the plugin.yml usage message.
        return true;
    }

    private void usage(CommandSender sender) {
        sender.sendMessage(Component.text(
                "Usage: /tidymotd <reload|list|preview|maintenance on|off|add <text>|remove <#>>",
                NamedTextColor.YELLOW));
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("tidymotd.reload") && !admin(sender)) {
            noPermission(sender);
            return;
        }
        // Settings are fetched only after the reload, so the counts and order in the reply are the
        // new ones.
        plugin.reloadFromDisk();
        Settings settings = plugin.settings();
        sender.sendMessage(Component.text("TidyMOTD reloaded — " + settings.entries().size()
                + " MOTD(s), " + (settings.randomOrder() ? "random" : "sequential") + " order"
                + (settings.maintenance().enabled() ? ", MAINTENANCE ON" : "") + ".", NamedTextColor.GREEN));
    }

    private void list(CommandSender sender) {
        if (!admin(sender)) {
            noPermission(sender);
            return;
        }
        Settings settings = plugin.settings();
        if (settings.entries().isEmpty()) {
            sender.sendMessage(Component.text("No MOTDs configured.", NamedTextColor.YELLOW));
            return;
        }
        sender.sendMessage(Component.text("MOTDs (" + settings.entries().size() + ", "
                + (settings.randomOrder() ? "random" : "sequential") + "):", NamedTextColor.GOLD));
        List<MotdEntry> entries = settings.entries();
        // Numbers shown here start at 1, so the first entry prints as #1.
        for (int i = 0; i < entries.size(); i++) {
            MotdEntry e = entries.get(i);
            StringBuilder tags = new StringBuilder();
            // Tags show only non-default gates. For example, weight 3 with a daily window prints "
            // weight=3 daily=18:00-23:00".
            if (e.weight() != 1) tags.append(" weight=").append(e.weight());
            if (e.icon() != null) tags.append(" icon=").append(e.icon());
            // Settings sets from and to together or leaves both null, so checking from alone is
            // enough to print to.
            if (e.from() != null) tags.append(" between=").append(e.from()).append("..").append(e.to());
            if (e.dailyFrom() != null) tags.append(" daily=").append(e.dailyFrom()).append("-").append(e.dailyTo());
            if (e.hover() != null) tags.append(" hover");
            // Only the first line is shown, with the center wrapper removed because chat cannot
            // center it.
            sender.sendMessage(Component.text("#" + (i + 1) + " ", NamedTextColor.GRAY)
                    .append(Text.parse(stripCenter(e.lines().get(0))))
                    .append(Component.text(tags.toString(), NamedTextColor.DARK_GRAY)));
        }
    }

    private void preview(CommandSender sender) {
        if (!admin(sender)) {
            noPermission(sender);
            return;
        }
        Settings settings = plugin.settings();
        TidyMOTD.Ctx ctx = plugin.commandCtx();
        // While maintenance is on, only the maintenance lines are previewed, since the normal
        // entries are not what clients see.
        if (settings.maintenance().enabled()) {
            sender.sendMessage(Component.text("Maintenance mode is ON — clients currently see:", NamedTextColor.RED));
            sender.sendMessage(plugin.renderLines(settings.maintenance().lines(), ctx));
            return;
        }
        if (settings.entries().isEmpty()) {
            sender.sendMessage(Component.text("No MOTDs configured.", NamedTextColor.YELLOW));
            return;
        }
        sender.sendMessage(Component.text("Preview (centering is approximate in chat):", NamedTextColor.GOLD));
        List<MotdEntry> entries = settings.entries();
        for (int i = 0; i < entries.size(); i++) {
            sender.sendMessage(Component.text("— #" + (i + 1) + " —", NamedTextColor.DARK_GRAY));
            sender.sendMessage(plugin.renderLines(entries.get(i).lines(), ctx));
        }
    }

    private void maintenance(CommandSender sender, String[] args) {
        if (!admin(sender)) {
            noPermission(sender);
            return;
        }
        boolean current = plugin.settings().maintenance().enabled();
        if (args.length < 2) {
            sender.sendMessage(Component.text("Maintenance mode is " + (current ? "ON" : "OFF")
                    + ". Use /tidymotd maintenance on|off.", current ? NamedTextColor.RED : NamedTextColor.GREEN));
            return;
        }
        // Any word other than on or off maps to the current state, so "/tidymotd maintenance foo"
        // reports "already ON/OFF" and changes nothing.
        boolean target = switch (args[1].toLowerCase(Locale.ROOT)) {
            case "on" -> true;
            case "off" -> false;
            default -> current;
        };
        if (target == current) {
            sender.sendMessage(Component.text("Maintenance mode is already " + (current ? "ON" : "OFF") + ".",
                    NamedTextColor.YELLOW));
            return;
        }
        plugin.setMaintenance(target);
        sender.sendMessage(Component.text("Maintenance mode " + (target ? "ENABLED" : "disabled")
                        + " (persisted to config).", target ? NamedTextColor.RED : NamedTextColor.GREEN));
    }

    private void add(CommandSender sender, String[] args) {
        if (!admin(sender)) {
            noPermission(sender);
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /tidymotd add <text> (use || to split two lines)",
                    NamedTextColor.YELLOW));
            return;
        }
        // Arguments are joined back with single spaces, so repeated spaces typed by the sender
        // become one.
        String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        // Splits at most once: "a || b || c" gives "a" and "b || c". Blank parts are dropped, so
        // "|| b" gives one line.
        List<String> lines = Arrays.stream(text.split("\\|\\|", 2))
                .map(String::trim).filter(s -> !s.isEmpty()).toList();
        // Input made only of separators or blanks, such as "||", leaves no lines and shows the
        // general usage.
        if (lines.isEmpty()) {
            usage(sender);
            return;
        }
        plugin.addEntry(lines);
        // The entry count after adding is reported as the new entry's number.
        sender.sendMessage(Component.text("Added MOTD #" + plugin.settings().entries().size() + ":",
                NamedTextColor.GREEN));
        sender.sendMessage(plugin.renderLines(lines, plugin.commandCtx()));
    }

    private void remove(CommandSender sender, String[] args) {
        if (!admin(sender)) {
            noPermission(sender);
            return;
        }
        int index;
        try {
            // A missing argument becomes "", which fails parsing and shows the remove usage, just
            // as non-numeric input does.
            index = Integer.parseInt(args.length > 1 ? args[1] : "");
        } catch (NumberFormatException e) {
            sender.sendMessage(Component.text("Usage: /tidymotd remove <#> (see /tidymotd list)",
                    NamedTextColor.YELLOW));
            return;
        }
        // The index is passed on exactly as typed, and removeEntry decides whether it exists.
        if (plugin.removeEntry(index)) {
            sender.sendMessage(Component.text("Removed MOTD #" + index + ". "
                    + plugin.settings().entries().size() + " remaining.", NamedTextColor.GREEN));
        } else {
            sender.sendMessage(Component.text("No MOTD #" + index + " — see /tidymotd list.", NamedTextColor.RED));
        }
    }

    private void noPermission(CommandSender sender) {
        sender.sendMessage(Component.text("You don't have permission to do that.", NamedTextColor.RED));
    }

    /**
     * Same center-tag stripping as Text.motdLine but without padding. The closing tag is removed
     * only after an opening one. A too-short rest such as "" gives a negative offset, which
     * regionMatches rejects.
     */
    private static String stripCenter(String line) {
        String s = line;
        if (s.regionMatches(true, 0, "<center>", 0, 8)) {
            s = s.substring(8);
            if (s.regionMatches(true, s.length() - 9, "</center>", 0, 9)) {
                s = s.substring(0, s.length() - 9);
            }
        }
        return s;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> out = new ArrayList<>();
            for (String sub : SUBCOMMANDS) {
                // Reload visibility uses the same either-permission rule as reload(). Every other
                // subcommand needs admin.
                boolean allowed = sub.equals("reload")
                        ? (sender.hasPermission("tidymotd.reload") || admin(sender)) : admin(sender);
                if (allowed && sub.startsWith(args[0].toLowerCase(Locale.ROOT))) out.add(sub);
            }
            return out;
        }
        // Only maintenance has a second-argument completion, and only for admins. Every other case
        // returns an empty list.
        if (args.length == 2 && args[0].equalsIgnoreCase("maintenance") && admin(sender)) {
            return List.of("on", "off").stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase(Locale.ROOT))).toList();
        }
        return List.of();
    }
}
