// Stand-in for Paper's API (stubs/, not Paper): the running server as plug-ins see it.
package org.bukkit;

import java.io.File;
import java.util.Collection;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.CachedServerIcon;

/** The running server; an interface, as in Paper, so that a jar built here runs there. */
public interface Server {

    PluginCommand getPluginCommand(String name);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<Player> getOnlinePlayers();

    OfflinePlayer[] getOfflinePlayers();

    int getMaxPlayers();

    double[] getTPS();

    CachedServerIcon loadServerIcon(File file) throws Exception;

    boolean getOnlineMode();

    String getVersion();

    String getName();
}
