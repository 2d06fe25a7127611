package com.quaralia.stubs.server;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.BasePlugin;
import com.quaralia.plugin.BasePluginRegistry;

import java.util.Map;

/**
 * Stand-in for the outside "testtool" module (a debugging tool the app can switch on), which is
 * not in the tree: its "testtool.provider.operation" keeps the tool's open state.
 * openTestTool / closeTestTool answer {isOpen}; getIsOpenTestTool answers {isOpenTestTool};
 * setCloseCallBack answers once the tool closes. Registered only by tests and the start command:
 * {@code PluginClient.getInstance().register("testtool", new TestToolStandIn())}.
 */
public class TestToolStandIn extends BasePluginRegistry {

    private boolean open;
    private ResponseCallback<JsonObject> closeCallback;

    @Override
    protected void registerPlugins() {
        register("operation", new BasePlugin() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                if (!checkParams(params, callback)) {
                    return;
                }
                String method = params.get("method");
                JsonObject result = new JsonObject();
                if ("openTestTool".equals(method) || "closeTestTool".equals(method)) {
                    open = "openTestTool".equals(method);
                    result.addProperty("isOpen", open ? 1 : 0);
                    callback.onResponse(result);
                    if (!open && closeCallback != null) {
                        closeCallback.onResponse(new JsonObject());
                    }
                } else if ("getIsOpenTestTool".equals(method)) {
                    result.addProperty("isOpenTestTool", open ? 1 : 0);
                    callback.onResponse(result);
                } else if ("setCloseCallBack".equals(method)) {
                    closeCallback = callback;
                } else {
                    reportParamError(callback);
                }
            }
        });
    }
}
