/*
 * Maps the serverOperation and localOperation names to one new instance of each plugin.
 */
package com.quaralia.message.plugin;

import com.quaralia.plugin.BasePluginRegistry;

public class MessagePluginRegistry extends BasePluginRegistry {

    @Override
    protected void registerPlugins() {
        register("serverOperation", new ServerOperationPlugin());
        register("localOperation", new MessagePlugin());
    }
}
