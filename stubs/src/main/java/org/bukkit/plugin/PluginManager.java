// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public List<Plugin> getPlugins() { return new ArrayList<>(plugins.values()); }
    public void registerEvents(Listener listener, Plugin plugin) { listeners.put(listener, plugin); }

    /** Disabling drops the plug-in's listeners, as a server does. */
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin java) java.setEnabled(false);
        // The plug-in's scheduled tasks keep running, unlike Bukkit, which cancels them on
        // disable.
        listeners.values().removeIf(plugin::equals);
    }

    /** Hands the event to every @EventHandler method of the enabled plug-ins' listeners that takes it. */
    public void callEvent(Object event) {
        for (Map.Entry<Listener, Plugin> e : new ArrayList<>(listeners.entrySet())) {
            if (!e.getValue().isEnabled()) continue;
            for (Method m : e.getKey().getClass().getMethods()) {
                if (!m.isAnnotationPresent(EventHandler.class) || m.getParameterCount() != 1 || !m.getParameterTypes()[0].isInstance(event)) continue;
                try { m.invoke(e.getKey(), event); }
                catch (IllegalAccessException | InvocationTargetException ex) {
                    // A handler's exception stops dispatch and reaches the caller here, where
                    // Bukkit logs it and goes on to the other listeners.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + e.getValue().getName(), ex.getCause() == null ? ex : ex.getCause());
                }
            }
        }
    }
}
