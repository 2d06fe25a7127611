/*
 * Registers an SmOperation instance under the plugin name "operation".
 */
package com.quaralia.sm.plugin;

import com.quaralia.plugin.BasePluginRegistry;

/**
 * @description：国密算法插件
 */

public class SmPlugin extends BasePluginRegistry {

    @Override
    protected void registerPlugins() {
        register("operation", new SmOperation());
    }
}
