// Stand-in for Paper's API (stubs/, not Paper).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command: the console or a player. */
public interface CommandSender extends Audience {

    boolean hasPermission(String permission);
}
