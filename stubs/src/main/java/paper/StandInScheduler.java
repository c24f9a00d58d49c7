// Part of the Paper stand-in (stubs/, not Paper): runs tasks on the server's main thread.
package paper;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Schedules plug-in tasks on the main thread, counted in ticks of 50 ms. */
class StandInScheduler implements BukkitScheduler {

    private final ScheduledExecutorService mainThread;

    StandInScheduler(ScheduledExecutorService mainThread) {
        this.mainThread = mainThread;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        Future<?> future = mainThread.submit(logged(plugin, task));
        return () -> future.cancel(false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Future<?> future = mainThread.scheduleAtFixedRate(logged(plugin, task), delay * 50, period * 50,
                TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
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
