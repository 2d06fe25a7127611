package com.quaralia.sm.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * @description：国密算法插件
 */

public class SmPlugin extends PluginProvider {

    /**
     * Registers a single action named "operation". TokenManager reaches it as
     * "sm.provider.operation".
     */
    @Override
    protected void registerActions() {
        registerAction("operation", new SmOperation());
    }
}
