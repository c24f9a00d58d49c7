// Stand-in for Paper's API (stubs/, not Paper): an online player.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** An online player. */
public interface Player extends OfflinePlayer, CommandSender {
}
