// Stand-in for Paper's API (stubs/, not Paper): a configuration read through dotted paths.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree of nested maps addressed by dotted paths such as "maintenance.enabled". Maps inside
 * lists stay plain Maps.
 */
public class FileConfiguration {

    protected final Map<Object, Object> root = new LinkedHashMap<>();

    public Object get(String path, Object def) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return def;
            }
            node = map.get(key);
        }
        return node == null ? def : node;
    }

    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    /** Sets the value, making the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<Object, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) {
                node.put(keys[i], new LinkedHashMap<>());
            }
            node = (Map<Object, Object>) node.get(keys[i]);
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path, null);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path, null) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean bool ? bool : def;
    }

    public List<?> getList(String path) {
        return getList(path, null);
    }

    public List<?> getList(String path, List<?> def) {
        return get(path, null) instanceof List<?> list ? list : def;
    }

    /** The list's strings and plain scalars as strings; anything else in it is left out. */
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        for (Object item : getList(path, List.of())) {
            if (item instanceof String || item instanceof Number || item instanceof Boolean) {
                strings.add(String.valueOf(item));
            }
        }
        return strings;
    }
}
