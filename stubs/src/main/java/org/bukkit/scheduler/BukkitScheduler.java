// Stand-in for Paper's API (stubs/, not Paper): runs tasks on the server's main thread.
package org.bukkit.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Schedules plug-in tasks on the main thread, counted in ticks of 50 ms. */
public class BukkitScheduler {

    private final ScheduledExecutorService mainThread;

    public BukkitScheduler(ScheduledExecutorService mainThread) {
        this.mainThread = mainThread;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return new BukkitTask(mainThread.submit(logged(plugin, task)));
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return new BukkitTask(mainThread.scheduleAtFixedRate(logged(plugin, task), delay * 50, period * 50,
                TimeUnit.MILLISECONDS));
    }

    /** A failing run is logged and a repeating task goes on, as in Paper. */
    private static Runnable logged(Plugin plugin, Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE, "Task threw an exception", e);
            }
        };
    }
}
