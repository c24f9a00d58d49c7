// Stand-in for Paper's API (stubs/, not Paper).
package org.bukkit.event;

/** A holder of @EventHandler methods. */
public interface Listener {
}
