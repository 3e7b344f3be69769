// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section of a YAML document; paths are dotted keys, and keys keep their file order. */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Fills this section from a map that SnakeYAML read; nested maps become sections. */
    protected void load(Map<?, ?> map) {
        map.forEach((k, v) -> {
            if (v instanceof Map<?, ?> m) { ConfigurationSection s = new ConfigurationSection(); s.load(m); values.put(String.valueOf(k), s); }
            else values.put(String.valueOf(k), v);
        });
    }

    /** The plain maps and lists that SnakeYAML writes. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }

    /** This section's own keys in file order; the plug-in asks for no deeper ones. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    public Object get(String path) {
        int dot = path.indexOf('.');
        // A path without a dot, even an empty one, is a plain key lookup here, whereas Bukkit
        // returns the section itself for an empty path.
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    /** Creates the sections on the way; a null value removes the entry. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path); else values.put(path, value);
            return;
        }
        Object child = values.get(path.substring(0, dot));
        if (!(child instanceof ConfigurationSection)) {
            if (value == null) return;
            child = new ConfigurationSection();
            values.put(path.substring(0, dot), child);
        }
        ((ConfigurationSection) child).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }

    public String getString(String path, String def) {
        Object v = get(path);
        return v instanceof String || v instanceof Number || v instanceof Boolean ? String.valueOf(v) : def;
    }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) for (Object o : list) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }
}
