// Stand-in for the Bukkit API and server (stubs/bukkit): only the members WorkingWithFiles and its API callers use.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> values;
    private final Map<String, Object> defaults;

    public FileConfiguration(File file, URL defaults) throws IOException {
        this.values = file.exists() ? read(file.toURI().toURL()) : Map.of();
        this.defaults = defaults == null ? Map.of() : read(defaults);
    }

    public static Map<String, Object> read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            Map<String, Object> map = new Yaml().load(in);
            return map == null ? Map.of() : map;
        }
    }

    public String getString(String path) {
        Object value = values.getOrDefault(path, defaults.get(path));
        return value == null ? null : value.toString();
    }

    public FileConfiguration options() {
        return this;
    }

    // getString already falls back to the defaults, and the stand-in never saves a config: nothing to copy.
    public FileConfiguration copyDefaults(boolean copy) {
        return this;
    }
}
