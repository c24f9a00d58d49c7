// Stand-in for Paper's API (stubs/, not Paper): a player who has joined at some time.
package org.bukkit;

/** A player known to the server. */
public interface OfflinePlayer {

    String getName();

    boolean hasPlayedBefore();
}
