package com.quaralia.sso.plugin;

import com.quaralia.plugin.BasePluginRegistry;

/**
 * The "sso" module: "sso.provider.serverOperation" (getToken, refreshToken) on TokenManager.
 */
public class SsoPluginRegistry extends BasePluginRegistry {

    @Override
    protected void registerPlugins() {
        // Reached as "sso.provider.serverOperation" once registered under module "sso".
        register("serverOperation", new SsoOperationPlugin());
    }
}
