// Stand-in for Paper's API (stubs/, not Paper).
package org.bukkit.command;

/** A command; the plug-in's executor is handed the one it runs. */
public class Command {
}
