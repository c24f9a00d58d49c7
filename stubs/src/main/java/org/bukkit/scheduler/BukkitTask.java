// Stand-in for Paper's API (stubs/, not Paper).
package org.bukkit.scheduler;

import java.util.concurrent.Future;

/** A scheduled task. */
public record BukkitTask(Future<?> future) {

    public void cancel() {
        future.cancel(false);
    }
}
