// Stand-in for Paper's API (stubs/, not Paper).
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** Registers a plug-in's event listeners. */
public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);
}
