package com.quaralia.contact.plugin;

import com.quaralia.plugin.BasePluginRegistry;

/**
 * The "contact" module: "serverOperation" (ContactPlugin) and "localOperation" (the synced contacts).
 */
public class ContactPluginRegistry extends BasePluginRegistry {

    @Override
    protected void registerPlugins() {
        register("serverOperation", new ContactPlugin());
        register("localOperation", new ContactLocalPlugin());
    }
}
