/*
 * Pages through the message history of one message type and keeps the loaded rows in a list that
 * callers read, delete from and mark read by index. loadPage sends the current page index and size
 * to the message server provider. A full page advances pageIndex and keeps hasMore true, while a
 * short page sets hasMore false. setTypeId resets the index to 1 and empties the list, so
 * switching types starts over. Delete and mark-read use the row's messageguid and, on success,
 * drop that row from the list.
 */
package com.quaralia.app.data;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.TabContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHistoryPresenter implements TabContract.DataSource {
    private Context context;
    /**
     * Public and mutable: the same list is returned by getItems and changed in place by the load,
     * delete and mark-read callbacks.
     */
    public List<Map<String, Object>> messages = new ArrayList<>();
    /**
     * 1-based; after a full page arrives it is incremented, so it names the next page to fetch.
     */
    public int pageIndex = 1;
    public int pageSize = 20;
    public boolean hasMore = true;

    private int type;
    private String typeId;

    public MessageHistoryPresenter(Context context, String typeId, int type) {
        this.context = context;
        this.typeId = typeId;
        this.type = type;
    }

    @Override
    public void loadPage(ResponseCallback callback) {
        loadHistory(callback);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTypeId() {
        return typeId;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public List<Map<String, Object>> getItems() {
        return messages;
    }

    /**
     * Any index can be set, for example 1 to reload from the start; a later page-1 reply then
     * clears the list before adding.
     */
    @Override
    public void setPageIndex(int index) {
        pageIndex = index;
    }

    @Override
    public void setTypeId(String typeId) {
        this.typeId = typeId;
        pageIndex = 1;
        messages.clear();
    }

    @Override
    public void deleteMessage(final int index, final ResponseCallback callback) {
        // A row without messageguid sends an empty guid; index must lie within the list, or get
        // throws before any request is made.
        String messageGuid = messages.get(index).containsKey("messageguid") ? String.valueOf(messages.get(index).get("messageguid")) : "";

        Map<String, String> params = new HashMap<>();
        params.put("method", "deleteMsgByMsgGuid");
        params.put("messageguid", messageGuid);
        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Removes by the index captured when the call was made, once the server accepts
                // the delete.
                messages.remove(index);

                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                // A null or empty server message is replaced by the localized delete-failed string
                // before being passed on.
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.myfile_delete_fail);
                }
                if (callback != null) {
                    callback.onFailure(errorCode, message, result);
                }
            }
        });
    }

    @Override
    public void clear() {
        messages.clear();
    }

    @Override
    public void markRead(final int index, final ResponseCallback callback) {
        String messageGuid = messages.get(index).containsKey("messageguid") ? String.valueOf(messages.get(index).get("messageguid")) : "";

        Map<String, String> params = new HashMap<>();
        params.put("method", "setStatusByMessageguid");
        params.put("messageguid", messageGuid);
        params.put("status", "1");
        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // A row marked read is dropped from the list, just as a deleted row is.
                messages.remove(index);

                if (callback != null) {
                    callback.onResponse(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                // A fixed fallback message is used when the server supplies none.
                if (TextUtils.isEmpty(message)) {
                    message = "标记已读失败";
                }
                if (callback != null) {
                    callback.onFailure(errorCode, message, result);
                }
            }
        });
    }

    private void loadHistory(final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        // type picks the query: -1 asks for all history, 0 for status 1 and 1 for status 0; any
        // other type sends no method parameter.
        if (type == -1) {
            params.put("method", "getHistoryMsg");
        } else if (type == 0) {
            params.put("method", "getHistoryMsgByStatus");
            params.put("status", "1");
        } else if (type == 1) {
            params.put("method", "getHistoryMsgByStatus");
            params.put("status", "0");
        }
        params.put("typeid", typeId);
        params.put("currentpageindex", pageIndex + "");
        params.put("pagesize", pageSize + "");

        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                Gson gson = new Gson();
                List<Map<String, Object>> detailList = gson.fromJson(result.getAsJsonArray("infolist"),
                        new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                if (detailList != null) {
                    // Page 1 replaces the list and later pages append, so reloading from index 1
                    // does not duplicate rows.
                    if (pageIndex == 1) {
                        messages.clear();
                    }
                    messages.addAll(detailList);

                    // a short page means the last page has been reached
                    if (detailList.size() < pageSize) {
                        // Example with pageSize 20: a reply of 12 rows stops paging, while 20 rows
                        // moves pageIndex from 1 to 2.
                        hasMore = false;
                    } else {
                        hasMore = true;
                        pageIndex++;
                    }

                    if (callback != null) {
                        // The callback receives only the new page's rows, not the accumulated
                        // list.
                        callback.onResponse(detailList);
                    }
                } else {
                    if (callback != null) {
                        // A reply with no readable infolist is reported with code 0 and leaves the
                        // list, pageIndex and hasMore unchanged.
                        callback.onFailure(0, context.getString(R.string.status_data_error), null);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                if (callback != null) {
                    callback.onFailure(errorCode, message, result);
                }
            }
        });
    }


}
