/*
 * Loads every message type from the message server provider into a list held here. It also toggles
 * one type's no-disturb flag by that type's position in the list. loadTypes replaces the list only
 * when the reply parses. setTypeNoDisturb reads the typeid of the row at position and, on success,
 * writes the new isenable value back into that row. It therefore needs loadTypes to have filled
 * the list first.
 */
package com.quaralia.app.data;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.MessageTypeContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageTypeListPresenter implements MessageTypeContract.DataSource {

    private Context context;
    private List<Map<String, Object>> types = new ArrayList<>();

    public MessageTypeListPresenter(Context context) {
        this.context = context;
    }

    @Override
    public List<Map<String, Object>> getTypes() {
        return types;
    }

    @Override
    public void loadTypes(final ResponseCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("method", "getAllMsgType");

        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                Gson gson = new Gson();
                List<Map<String, Object>> msgTypes = gson.fromJson(result.getAsJsonArray("infolist"),
                        new TypeToken<List<Map<String, Object>>>() {
                        }.getType());


                // A null parse, such as a reply without infolist, keeps the previous types and
                // reports code -1 with an empty message.
                if (msgTypes != null) {
                    types.clear();
                    types.addAll(msgTypes);

                    if (callback != null) {
                        // Success carries no payload; callers read the refreshed list through
                        // getTypes.
                        callback.onResponse(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(-1, "", null);
                    }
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
    public void setTypeNoDisturb(Boolean value, final int position, final ResponseCallback callback) {
        // the server expects the inverse of the enabled flag
        final int noDisturb = value ? 0 : 1;

        Map<String, String> params = new HashMap<>();
        params.put("method", "setMsgNoDisturb");
        // position must index a loaded row; a row without typeid sends the string "null".
        params.put("typeid", String.valueOf(types.get(position).get("typeid")));
        params.put("isnodisturb", noDisturb + "");
        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Example: value true gives noDisturb 0, so isenable becomes 1; false gives 1 and
                // isenable 0. The row changes only after the server accepts.
                types.get(position).put("isenable", 1 - noDisturb);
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
