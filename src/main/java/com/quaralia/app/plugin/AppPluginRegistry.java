package com.quaralia.app.plugin;

import com.quaralia.plugin.PluginRegistry;

/**
 * Maps plugin names to their handlers.
 */
public class AppPluginRegistry extends PluginRegistry
{
    @Override
    protected void registerPlugins()
    {
        // Registers the page plugin under the name "openNewPage".
        register("openNewPage", new AppPagePlugin());
    }
}
