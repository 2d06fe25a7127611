/*
 * Makes AppPagePlugin reachable under the name "openNewPage" when the base registry asks for its
 * plugins.
 */
package com.quaralia.app.plugin;

import com.quaralia.plugin.BasePluginRegistry;

public class AppPluginRegistry extends BasePluginRegistry
{
    @Override
    protected void registerPlugins()
    {
        register("openNewPage", new AppPagePlugin());
    }
}
