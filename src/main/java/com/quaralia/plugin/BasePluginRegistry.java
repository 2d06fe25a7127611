package com.quaralia.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * A module's provider: maps action names to their handlers, filled once by registerPlugins().
 */
public abstract class BasePluginRegistry {

    private final Map<String, BasePlugin> plugins = new HashMap<>();

    public BasePluginRegistry() {
        // Runs from the base constructor, before the subclass's field initializers, so
        // registerPlugins() must not rely on its own fields.
        registerPlugins();
    }

    protected abstract void registerPlugins();

    protected void register(String action, BasePlugin plugin) {
        // Registering an action a second time replaces the first handler.
        plugins.put(action, plugin);
    }

    public BasePlugin getPlugin(String action) {
        return plugins.get(action);
    }
}
