/*
 * Holds the top and enable flags for one message type, named by the typeid intent extra, and sends
 * type-wide actions for it to the message provider. top and enable start at 0 and change only when
 * a load reply arrives or a set call succeeds; the getters return the last stored value.
 * loadLocalSettings reads from the local provider and loadSettings from the server, and whichever
 * answers last wins. markAllRead and deleteAllMessages pass the caller's callback straight
 * through, so the caller sees the raw reply and no field changes.
 */
package com.quaralia.app.data;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.R;
import com.quaralia.app.contract.SwitchContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class MessageTypeSettings implements SwitchContract.DataSource {
    private Context context;
    /**
     * Read once from the intent; null if the extra is missing, and then sent as the typeid of
     * every request.
     */
    private String typeId;
    /**
     * Holds the isenable integer from the last load, or 1 or 0 after setEnabled succeeds; 0 until
     * then.
     */
    private int enable;
    private int top;

    public MessageTypeSettings(Context context, Intent intent) {
        this.context = context;
        typeId = intent.getStringExtra("typeid");
    }

    @Override
    public int getTop() {
        return top;
    }

    @Override
    public int getEnable() {
        return enable;
    }

    @Override
    public void markAllRead(ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "setStatusByTypeid");
        params.put("typeid", typeId);
        params.put("status", "1");
        // No local state changes here; the callback gets the provider's reply as is.
        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, callback);
    }

    @Override
    public void loadLocalSettings(final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getMsgWithTypeid");
        params.put("typeid", typeId);
        // Reads the stored flags from the local provider, while loadSettings asks the server; both
        // overwrite top and enable.
        PluginClient.getInstance().invoke(context, "message.provider.localOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Both istop and isenable are read as integers from the top level of the local
                // reply.
                top = result.get("istop").getAsInt();
                enable = result.get("isenable").getAsInt();
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject result) {
                if (callback != null) {
                    callback.onFailure(errorCode, message, result);
                }
            }
        });
    }

    @Override
    public void loadSettings(final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getEnableAndTop");
        params.put("typeid", typeId);
        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // A null reply is routed through this callback's own onFailure, so the caller sees
                // the data-error message with code 0.
                if (result != null) {
                    top = result.get("istop").getAsInt();
                    enable = result.get("isenable").getAsInt();
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } else {
                    onFailure(0, context.getString(R.string.status_data_error), null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject result) {
                if (callback != null) {
                    callback.onFailure(errorCode, message, result);
                }
            }
        });
    }

    @Override
    public void setTop(final boolean isTop, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgTop");
        params.put("typeid", typeId);
        params.put("istop", (isTop ? 1 : 0) + "");
        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // top changes only after the server accepts, so on failure it keeps its previous
                // value.
                top = isTop ? 1 : 0;
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject result) {
                if (callback != null) {
                    callback.onFailure(errorCode, message, result);
                }
            }
        });
    }

    @Override
    public void deleteAllMessages(ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMsgByTypeId");
        params.put("typeid", typeId);
        // As with markAllRead, the reply goes straight to the caller and top and enable stay as
        // they are.
        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, callback);
    }

    @Override
    public void setEnabled(Boolean value, final ResponseCallback callback) {

        // the server expects the inverse of the enabled flag
        final int noDisturb = value ? 0 : 1;

        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgNoDisturb");
        params.put("typeid", typeId);
        params.put("isnodisturb", noDisturb + "");
        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Example: value false sends isnodisturb 1 and sets enable to 0; true sends 0 and
                // sets enable to 1.
                enable = 1 - noDisturb;
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject result) {
                if (callback != null) {
                    callback.onFailure(errorCode, message, result);
                }
            }
        });
    }

}
