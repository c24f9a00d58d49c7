// Stand-in for Paper's API (stubs/, not Paper): a configuration kept in a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration loaded from and saved to YAML. */
public class YamlConfiguration extends FileConfiguration {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** Reads the file; a missing file, or one that is not YAML, gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                    config.root.putAll(map);
                }
            } catch (IOException | YAMLException e) {
                Logger.getLogger("").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /** Defaults are copied in at once wherever the path is unset. */
    public void addDefault(String path, Object value) {
        if (!isSet(path)) {
            set(path, value);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setWidth(Integer.MAX_VALUE);
        String header = options.header() == null ? "" : "# " + options.header().replace("\n", "\n# ") + "\n\n";
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), header + new Yaml(dumper).dump(root));
    }
}
