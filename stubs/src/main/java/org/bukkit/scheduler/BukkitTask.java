// Stand-in for Paper's API (stubs/, not Paper).
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {

    void cancel();
}
