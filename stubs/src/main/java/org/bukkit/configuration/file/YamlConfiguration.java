// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read and written through SnakeYAML. */
public class YamlConfiguration extends ConfigurationSection {
    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        // Any read or parse failure quietly gives an empty configuration, where Bukkit logs a
        // severe "Cannot load" message.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) { return loadConfiguration(reader); }
        catch (IOException | RuntimeException e) { return new YamlConfiguration(); }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration y = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> map) y.load(map);
        return y;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), new Yaml(options).dump(toMap()), StandardCharsets.UTF_8);
    }
}
