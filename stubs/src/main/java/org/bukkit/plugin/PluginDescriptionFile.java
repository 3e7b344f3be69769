// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml. */
public final class PluginDescriptionFile {
    private final Map<?, ?> yml;

    public PluginDescriptionFile(InputStream in) { yml = new Yaml().load(in); }
    /**
     * A missing key gives the text "null" here; Bukkit refuses a plugin.yml that lacks name, main
     * or version.
     */
    public String getName() { return String.valueOf(yml.get("name")); }
    public String getMain() { return String.valueOf(yml.get("main")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public Set<String> getCommands() { return yml.get("commands") instanceof Map<?, ?> m ? m.keySet().stream().map(String::valueOf).collect(Collectors.toSet()) : Set.of(); }

    /** True when the permission is declared with default: true. */
    public boolean grantsByDefault(String permission) {
        return yml.get("permissions") instanceof Map<?, ?> perms && perms.get(permission) instanceof Map<?, ?> p && Boolean.TRUE.equals(p.get("default"));
    }
}
