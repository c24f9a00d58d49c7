// Stand-in for Paper's API (stubs/, not Paper): a server icon that loaded as a 64x64 image.
package org.bukkit.util;

/** A loaded server-list icon, known by its file name. */
public record CachedServerIcon(String fileName) {
}
