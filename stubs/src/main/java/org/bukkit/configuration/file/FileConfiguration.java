// Stand-in for the Bukkit API: a configuration kept as a YAML file, through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends MemorySection {
    private final MemorySection defaults = new MemorySection(new LinkedHashMap<>());
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    private FileConfiguration(Map<String, Object> values) {
        super(values);
    }

    /** Reads the file; a file that is not there gives an empty configuration. */
    public static FileConfiguration loadConfiguration(File file) throws IOException {
        Map<String, Object> values = null;
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                values = new Yaml().load(reader);
            }
        }
        return new FileConfiguration(values == null ? new LinkedHashMap<>() : values);
    }

    /**
     * Defaults are used only when save copies them. Unlike Bukkit, reads through get or getString
     * never fall back to them.
     */
    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    public FileConfigurationOptions options() {
        return options;
    }

    /** Writes the configuration; with copyDefaults, the defaults that it lacks are added first. */
    public void save(File file) throws IOException {
        if (options.copyDefaults()) {
            for (String path : defaults.getKeys(true)) {
                if (!(defaults.get(path) instanceof Map) && get(path) == null) {
                    set(path, defaults.get(path));
                }
            }
        }
        file.getParentFile().mkdirs();
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(dumperOptions).dump(map, writer);
        }
    }
}
