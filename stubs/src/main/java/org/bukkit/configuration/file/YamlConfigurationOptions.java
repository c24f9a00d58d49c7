// Stand-in for Paper's API (stubs/, not Paper).
package org.bukkit.configuration.file;

/** The header written above a saved configuration. */
public class YamlConfigurationOptions {

    private String header;

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    /** This stand-in always copies defaults in (see YamlConfiguration.addDefault). */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        return this;
    }
}
