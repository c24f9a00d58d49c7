// Stand-in for Paper's API (stubs/, not Paper).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Schedules plug-in tasks on the main thread, counted in ticks of 50 ms. */
public interface BukkitScheduler {

    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
