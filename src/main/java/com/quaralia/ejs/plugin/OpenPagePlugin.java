/*
 * Registers OpenPageHandler under the name openNewPage in the plugin registry.
 */
package com.quaralia.ejs.plugin;

import com.quaralia.plugin.BasePluginRegistry;

public class OpenPagePlugin extends BasePluginRegistry {
    @Override
    protected void registerPlugins() {
        register("openNewPage", new OpenPageHandler());
    }
}
