// Stand-in for Paper's API (stubs/, not Paper): a player who has joined at some time.
package org.bukkit;

/** A player known to the server. */
public class OfflinePlayer {

    private final String name;
    /** False until the player's first join has been handled. */
    boolean playedBefore;

    public OfflinePlayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }
}
