/*
 * Routes a call by a dotted path. The text before the last dot names a registered provider, and
 * the text after it names an action in that provider's registry. The matching BasePlugin then gets
 * the context, params and callback. Providers live in the singleton's map, keyed
 * "module.provider".
 */
package com.quaralia.plugin.client;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.BasePlugin;
import com.quaralia.plugin.BasePluginRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls a module's action by its path "module.provider.action". Providers are registered at
 * start-up under "module.provider"; a path that reaches no handler answers onFailure.
 */
public class PluginClient {

    public static final int ERROR_NOT_FOUND = -3;

    private static PluginClient instance;

    private final Map<String, BasePluginRegistry> providers = new LinkedHashMap<>();

    public static synchronized PluginClient getInstance() {
        if (instance == null) {
            instance = new PluginClient();
        }
        return instance;
    }

    public void register(String module, BasePluginRegistry provider) {
        // Registering the same module again replaces its provider.
        providers.put(module + ".provider", provider);
    }

    public Map<String, BasePluginRegistry> getProviders() {
        return providers;
    }

    public void invoke(Context context, String module, String kind, String action, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        invoke(context, module + "." + kind + "." + action, params, callback);
    }

    public void invoke(Context context, String path, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        int last = path == null ? -1 : path.lastIndexOf('.');
        // Example: "message.provider.serverOperation" splits at the last dot into the provider key
        // "message.provider" and the action "serverOperation". A null path or one with no dot
        // finds no provider.
        BasePluginRegistry provider = last < 0 ? null : providers.get(path.substring(0, last));
        BasePlugin plugin = provider == null ? null : provider.getPlugin(path.substring(last + 1));
        if (plugin != null) {
            plugin.invoke(context, params, callback);
        } else if (callback != null) {
            // Without a callback, a missing handler passes silently.
            callback.onFailure(ERROR_NOT_FOUND, "未找到插件: " + path, null);
        }
    }
}
