// Stand-in for Paper's API (stubs/, not Paper).
package org.bukkit.command;

import java.util.List;

/** Offers completions for a command's last argument. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
