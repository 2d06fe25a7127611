/*
 * Loads and edits two lists of message rows held as maps. serverChats holds message-type rows from
 * the "message" module, and localChats holds chat rows from the chosen IM module. Each fetch
 * compares the reply's infolist JSON text with the last text kept, and rebuilds and re-sorts its
 * list only when that text changed. Both lists sort pinned rows first and then by sendtime, newest
 * text first. The toggle, ignore and delete methods take a position in the current list, capture
 * that row, call a plugin, and change the captured row only after the call succeeds.
 * getUnreadCount sums the tips over both lists.
 */
package com.quaralia.app.data;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListPresenter implements MessageContract.DataSource {
    private Context context;
    private Gson gson;

    private String imModule;
    private String messageModule;
    /**
     * Chat rows from the IM module, such as chatid, chattype, istop, tips and sendtime. The list
     * object is kept and refilled in place, so references held by callers stay current.
     */
    private List<Map<String, Object>> localChats;
    /**
     * Message-type rows from the message module, such as typeid, isenable, istop and tips. Like
     * localChats, it is cleared and refilled rather than replaced.
     */
    private List<Map<String, Object>> serverChats;

    /**
     * The last infolist JSON text stored for localChats. It is null until the first successful
     * fetch, so that fetch always rebuilds.
     */
    private String localJson;
    /**
     * The last infolist JSON text stored for serverChats. It works the same way and decides the
     * Boolean passed to loadTypes' callback.
     */
    private String serverJson;

    private boolean firstLoad = true;

    public MessageListPresenter(Context context) {
        this.context = context;
        gson = new Gson();
        localChats = new ArrayList<>();
        serverChats = new ArrayList<>();

        // The check order here is fastmsg, then qim, then ccim. HomePresenter checks qim first.
        if (AccountManager.getInstance().isPluginEnabled("fastmsg")) {
            imModule = "fastmsg";
        } else if (AccountManager.getInstance().isPluginEnabled("qim")) {
            imModule = "qim";
        } else if (AccountManager.getInstance().isPluginEnabled("ccim")) {
            imModule = "ccim";
        }

        if (AccountManager.getInstance().isPluginEnabled("message")) {
            messageModule = "message";
        }
    }

    @Override
    public String getImModule() {
        return imModule;
    }

    @Override
    public List<Map<String, Object>> getTypes() {
        return serverChats;
    }

    @Override
    public List<Map<String, Object>> getChats() {
        return localChats;
    }

    @Override
    public void loadTypes(ResponseCallback<Boolean> callback) {
        // The first call reads the message module's localOperation, and every later call uses
        // serverOperation.
        if (firstLoad) {
            firstLoad = false;
            fetchLastMsg(true, callback);
        } else {
            fetchLastMsg(false, callback);
        }
    }

    @Override
    public void loadChats(ResponseCallback callback) {
        // With no IM module, the callback still gets onResponse(null), so the caller's load flow
        // does not stall.
        if (!TextUtils.isEmpty(imModule)) {
            fetchLocalLastMsg(callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }

    @Override
    public void loadChatPhotos(final boolean force, final ResponseCallback callback) {
        // Becomes a list with a trailing ";", such as "u1;u2;". Only rows with chattype "1" are
        // included, and without force only those whose photo url is not yet saved.
        String sequenceids = "";
        for (Map<String, Object> map : localChats) {
            String chatid = map.get("chatid").toString();
            if ("1".equals(map.get("chattype").toString())
                    && (force || TextUtils.isEmpty(AccountManager.getInstance().getPhotoUrls().get(chatid)))) {
                sequenceids += chatid + ";";
            }
        }
        // When no row qualifies, no request is sent and the callback is not called.
        if (!"".equals(sequenceids)) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "getUserInfoList");
            param.put("sequenceid", sequenceids);
            // The contact provider path is fixed here, whichever IM module is in use.
            PluginClient.getInstance().invoke(context, "contact.provider.serverOperation", param, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    // Success means at least one entry had both a sequenceid and a photourl. The
                    // photourl is passed through resolvePhotoUrl before it is saved under that
                    // sequenceid.
                    boolean success = false;
                    if (response.has("infolist") && response.get("infolist") instanceof JsonArray) {
                        JsonArray jsonArray = response.get("infolist").getAsJsonArray();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject obj = jsonArray.get(i).getAsJsonObject();
                            String sequenceid = "";
                            String photourl = "";
                            if (obj.has("sequenceid")) {
                                sequenceid = obj.get("sequenceid").getAsString();
                            }
                            if (obj.has("photourl")) {
                                photourl = obj.get("photourl").getAsString();
                                photourl = AccountManager.getInstance().resolvePhotoUrl(photourl);
                            }
                            if (!TextUtils.isEmpty(sequenceid) && !TextUtils.isEmpty(photourl)) {
                                success = true;
                                AccountManager.getInstance().savePhotoUrl(sequenceid, photourl);
                            }
                        }
                    }
                    if (callback != null) {
                        if (success) {
                            callback.onResponse(null);
                        } else {
                            callback.onFailure(-1, null, null);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg, errorData);
                    }
                }
            });
        }
    }

    @Override
    public void loadOfflineMessages() {
        if (!TextUtils.isEmpty(imModule)) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "getOfflineMsg");
            // Sent with a null callback, so no result comes back to this class.
            PluginClient.getInstance().invoke(context, imModule, "provider", "serverOperation", param, null);
        }
    }

    @Override
    public void toggleTypeNoDisturb(final int index, final ResponseCallback callback) {
        // A missing isenable is treated as enabled. The flag is toggled: enabled asks for
        // isnodisturb 1 and disabled for 0. The cached isenable is updated only after the
        // server accepts.
        boolean enabled = true;
        if (serverChats.get(index).containsKey("isenable")) {
            enabled = NumberUtil.parseInt(serverChats.get(index).get("isenable"), 0) == 1;
        }
        // For example, isenable 1 gives enabled, flag 0 and isnodisturb "1". After the server
        // accepts, the row's isenable becomes 0.
        final int flag = enabled ? 0 : 1;
        final Map<String, Object> row = serverChats.get(index);

        Map<String, String> param = new HashMap<>();
        param.put("method", "setMsgNoDisturb");
        // A row without typeid sends an empty typeid.
        param.put("typeid", serverChats.get(index).containsKey("typeid") ? serverChats.get(index).get("typeid").toString() : "");
        param.put("isnodisturb", (1 - flag) + "");
        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", param, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // The row is the one asked about, wherever a reload or re-sort has moved it.
                row.put("isenable", flag);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    @Override
    public int getUnreadCount() {
        // For example, a server row with tips 3 and isenable 1, another with tips 5 and isenable
        // 0, and a chat with tips 2 and isenable 1 give 5.
        int msgNum = 0;
        for (Map<String, Object> map : serverChats) {
            // Only rows whose isenable is 1 add their tips. A row with no isenable field is not
            // counted here, even though toggleTypeNoDisturb treats a missing value as enabled.
            if (NumberUtil.parseInt(map.get("isenable"), 0) == 1) {
                msgNum += NumberUtil.parseInt(map.get("tips"), 0);
            }
        }
        for (Map<String, Object> map : localChats) {
            if (NumberUtil.parseInt(map.get("isenable"), 0) == 1) {
                msgNum += NumberUtil.parseInt(map.get("tips"), 0);
            }
        }
        return msgNum;
    }

    @Override
    public void registerPush(ResponseCallback callback) {
        if (messageModule != null) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "registerMqttPush");
            // Sent with a null callback, so nothing is reported back.
            PluginClient.getInstance().invoke(context, messageModule + ".provider.serverOperation", param, null);
        }
    }

    private void fetchLastMsg(boolean fetchAll, final ResponseCallback<Boolean> callback) {
        if (messageModule != null) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "getLastMsg");
            String path = messageModule + ".provider.";
            // Builds a path such as "message.provider.localOperation" or
            // "message.provider.serverOperation".
            path += fetchAll ? "localOperation" : "serverOperation";
            PluginClient.getInstance().invoke(context, path, param, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    // A null reply, or one whose infolist is not an array, is routed through this
                    // listener's own onFailure with code -1, which forwards it to the caller.
                    if (response == null || !(response.get("infolist") instanceof JsonArray)) {
                        onFailure(-1, null, response);
                        return;
                    }
                    JsonArray jsonArray = response.getAsJsonArray("infolist");
                    String jsonStr = jsonArray.toString();
                    boolean updateUI = false;
                    // updateUI is true on the first fetch or when the text differs. If the text is
                    // unchanged, the list is left alone and the callback gets false.
                    if (serverJson == null || !TextUtils.equals(serverJson, jsonStr)) {
                        updateUI = true;
                        serverJson = jsonStr;
                        List<Map<String, Object>> list = gson.fromJson(jsonArray, new TypeToken<List<Map<String, Object>>>() {
                        }.getType());
                        serverChats.clear();
                        serverChats.addAll(list);
                        sortChats(serverChats);
                    }
                    if (callback != null) {
                        callback.onResponse(updateUI);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg, errorData);
                    }
                }
            });
        } else {
            // Without a message module there is no data to refresh, so the callback is told false.
            if (callback != null) {
                callback.onResponse(false);
            }
        }
    }

    private void fetchLocalLastMsg(final ResponseCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("method", "getLastMsg");
        PluginClient.getInstance().invoke(context, imModule, "provider", "localOperation", param, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A null reply, or one without an infolist array, goes to onFailure(-1) as in
                // fetchLastMsg. The list is rebuilt only when the data changed; the callback
                // fires either way.
                if (response == null || !(response.get("infolist") instanceof JsonArray)) {
                    onFailure(-1, null, response);
                    return;
                }
                JsonArray jsonArray = response.getAsJsonArray("infolist");
                String jsonStr = jsonArray.toString();
                if (localJson == null || !TextUtils.equals(localJson, jsonStr)) {
                    localJson = jsonStr;
                    List<Map<String, Object>> list = gson.fromJson(jsonArray, new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
                    localChats.clear();
                    localChats.addAll(list);
                    sortChats(localChats);
                }
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    @Override
    public void toggleTypeTop(final int pos, final ResponseCallback callback) {
        // A missing istop or one that parses to 0 gives flag 1, which pins the row. Any other
        // value gives 0.
        final int flag = NumberUtil.parseInt(serverChats.get(pos).get("istop"), 0) == 0 ? 1 : 0;
        final Map<String, Object> row = serverChats.get(pos);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("method", "setMsgTop");
        paramMap.put("typeid", serverChats.get(pos).containsKey("typeid") ? serverChats.get(pos).get("typeid").toString() : "");
        paramMap.put("istop", flag + "");

        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", paramMap, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                row.put("istop", flag);
                // The list is re-sorted right after the change so that a newly pinned row moves
                // ahead of the unpinned ones.
                sortChats(serverChats);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    @Override
    public void toggleChatTop(final int pos, final ResponseCallback callback) {
        // The same toggle as toggleTypeTop, but sent to the IM module using the chat id and type. The
        // field is named "state" rather than "istop".
        final int flag = NumberUtil.parseInt(localChats.get(pos).get("istop"), 0) == 0 ? 1 : 0;
        final Map<String, Object> row = localChats.get(pos);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("method", "setMsgTop");
        paramMap.put("sequenceid", localChats.get(pos).get("chatid").toString());
        paramMap.put("usertype", localChats.get(pos).get("chattype").toString());
        // For example, an unpinned chat sends state "1", and after success its istop becomes 1 and
        // the list is re-sorted.
        paramMap.put("state", flag + "");

        PluginClient.getInstance().invoke(context, imModule, "provider", "localOperation", paramMap, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                row.put("istop", flag);
                sortChats(localChats);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    @Override
    public void ignoreChat(final int pos, final ResponseCallback callback) {
        // The row is captured before the call so that the later update hits this chat even if the
        // list is reloaded in between.
        final Map<String, Object> row = localChats.get(pos);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("method", "ignoreMsg");
        paramMap.put("sequenceid", localChats.get(pos).get("chatid").toString());
        paramMap.put("usertype", localChats.get(pos).get("chattype").toString());

        PluginClient.getInstance().invoke(context, imModule, "provider", "localOperation", paramMap, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Unread tips are cleared locally only after the IM module accepts ignoreMsg, so
                // getUnreadCount drops afterwards.
                row.put("tips", 0);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    @Override
    public void deleteTypeMessages(final int pos, final ResponseCallback callback) {
        // With an empty list, no request is sent and the callback gets onFailure(0) with the data
        // error string.
        if (serverChats.size() != 0) {
            final Map<String, Object> row = serverChats.get(pos);
            Map<String, String> param = new HashMap<>();
            param.put("method", "deleteMsgByTypeId");
            param.put("typeid", serverChats.get(pos).containsKey("typeid") ? serverChats.get(pos).get("typeid").toString() : "");
            PluginClient.getInstance().invoke(context, "message.provider.serverOperation", param, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    // The row asked about goes, wherever a reload or re-sort has moved it.
                    serverChats.remove(row);
                    if (callback != null) {
                        // Unlike the other edit methods, this one passes the server's response on
                        // to the callback.
                        callback.onResponse(response);
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorMsg, errorData);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(0, context.getString(R.string.status_data_error), null);
            }
        }
    }

    @Override
    public void deleteChat(final int pos, final ResponseCallback callback) {
        final Map<String, Object> row = localChats.get(pos);
        Map<String, String> param = new HashMap<>();
        param.put("method", "deleteRecent");
        param.put("sequenceid", localChats.get(pos).get("chatid").toString());
        param.put("usertype", localChats.get(pos).get("chattype").toString());
        PluginClient.getInstance().invoke(context, imModule, "provider", "localOperation", param, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // The row is removed as an object rather than by position, so the right chat goes
                // even after a reload or re-sort.
                localChats.remove(row);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorData);
                }
            }
        });
    }

    /**
     * Sorts in place by istop, highest first, then by sendtime compared as text in descending
     * order. A missing sendtime counts as "", so such rows come last within their istop group.
     */
    private void sortChats(List<Map<String, Object>> mapList) {
        if (mapList != null) {
            Collections.sort(mapList, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> m1, Map<String, Object> m2) {
                    int istop1 = NumberUtil.parseInt(m1.get("istop"), 0);
                    int istop2 = NumberUtil.parseInt(m2.get("istop"), 0);
                    String sendtime1 = m1.containsKey("sendtime") ? m1.get("sendtime").toString() : "";
                    String sendtime2 = m2.containsKey("sendtime") ? m2.get("sendtime").toString() : "";
                    if (istop1 != istop2) {
                        // For example, rows with istop 1 and sendtime "10", istop 0 and "30", and
                        // istop 0 and "20" sort in that same order. Because sendtime is compared
                        // as text, "9" would sort ahead of "10".
                        return istop2 - istop1;
                    } else {
                        return sendtime2.compareTo(sendtime1);
                    }
                }
            });
        }
    }
}
