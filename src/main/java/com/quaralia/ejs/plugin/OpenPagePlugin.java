package com.quaralia.ejs.plugin;

import com.quaralia.plugin.PluginModule;

/**
 * Exposes the handler under the action name "openNewPage".
 */
public class OpenPagePlugin extends PluginModule {
    @Override
    protected void onRegister() {
        register("openNewPage", new OpenPageHandler());
    }
}
