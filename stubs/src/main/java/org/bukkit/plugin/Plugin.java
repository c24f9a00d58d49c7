// Stand-in for Paper's API (stubs/, not Paper).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/** A loaded plug-in. */
public interface Plugin {

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();
}
