package com.quaralia.stubs.server;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.contact.api.ContactApi;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.plugin.BasePlugin;
import com.quaralia.plugin.BasePluginRegistry;
import com.quaralia.plugin.client.PluginClient;

import java.util.Map;

/**
 * Stands in for the contact module's "contact.provider.serverOperation" getUserInfo (the login
 * fetches the user through it) until the app's contact provider is registered: it asks the
 * business server for the signed-in user. Registered only while no "contact" provider is.
 */
public class UserInfoStandIn extends BasePluginRegistry {

    public static void registerIfMissing() {
        if (!AccountManager.getInstance().isPluginEnabled("contact")) {
            PluginClient.getInstance().register("contact", new UserInfoStandIn());
        }
    }

    @Override
    protected void registerPlugins() {
        register("serverOperation", new BasePlugin() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                if ("getUserInfo".equals(params.get("method"))) {
                    new SimpleRequest(context, ContactApi.getUserInfo(), callback).setAutoRefreshToken(false).call();
                } else {
                    reportParamError(callback);
                }
            }
        });
    }
}
