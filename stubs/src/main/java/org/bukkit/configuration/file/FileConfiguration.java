/* Stand-in for the Paper 1.21.11 server API. */
package org.bukkit.configuration.file;

import java.util.Map;

/** The top-level keys of a YAML file; a missing key or a value of another type gives the default. */
public class FileConfiguration {

    private final Map<?, ?> values;

    public FileConfiguration(Map<?, ?> values) {
        this.values = values;
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }
}
