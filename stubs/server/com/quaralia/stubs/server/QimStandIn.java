package com.quaralia.stubs.server;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.AppPaths;
import com.quaralia.plugin.BasePlugin;
import com.quaralia.plugin.BasePluginRegistry;
import com.quaralia.plugin.client.PluginClient;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the IM module "qim", an outside module that the app calls but the tree does not
 * hold: a plain provider over in-memory chats, registered only by the tests and the start command.
 * Its calls: serverOperation login, getOfflineMsg (takes the messages that came while the app
 * was away into the chats, then posts an EventBus MessageEvent of type {@link #EVENT_CHATS});
 * localOperation getLastMsg, setMsgTop, ignoreMsg, deleteRecent, getFileRootPath; openNewPage
 * goChatting (opens a chat, which reads it), goCreaterRoom (a group chat of the chosen users),
 * goChatSetting and goOtherClientLogin. There is no chat screen. A chat is {chatid, chattype
 * (1 person, 2 group), title, content, sendtime, tips, istop, isenable}.
 */
public class QimStandIn extends BasePluginRegistry {

    private static final int EVENT_CHATS = 8193;

    private final List<JsonObject> chats = new ArrayList<>();
    private final List<JsonObject> offline = new ArrayList<>();
    private String user;

    /** Registers the stand-in as the "qim" provider. */
    public static QimStandIn register() {
        QimStandIn qim = new QimStandIn();
        PluginClient.getInstance().register("qim", qim);
        return qim;
    }

    /** A message from a person or group while the app is away; getOfflineMsg brings it in. */
    public synchronized void receive(String chatid, String chattype, String name, String text, String sendtime) {
        JsonObject message = chat(chatid, chattype, name);
        message.addProperty("content", text);
        message.addProperty("sendtime", sendtime);
        offline.add(message);
    }

    @Override
    protected void registerPlugins() {
        BasePlugin operation = new BasePlugin() {
            @Override
            public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
                if (checkParams(params, callback)) {
                    answer(params, callback);
                }
            }
        };
        register("serverOperation", operation);
        register("localOperation", operation);
        register("openNewPage", operation);
    }

    private synchronized void answer(Map<String, String> params, ResponseCallback<JsonObject> callback) {
        String method = params.get("method");
        JsonObject result = new JsonObject();
        JsonObject chat = find(params.get("sequenceid"), params.get("usertype"));
        if ("login".equals(method)) {
            user = params.containsKey("loginid") ? params.get("loginid") : AccountManager.getInstance().getUserInfo().optString("loginid");
        } else if (user == null || user.isEmpty()) {
            fail(callback, "未登录");
            return;
        } else if ("getOfflineMsg".equals(method)) {
            for (JsonObject message : offline) {
                JsonObject into = find(message.get("chatid").getAsString(), message.get("chattype").getAsString());
                if (into == null) {
                    into = message.deepCopy();
                    chats.add(into);
                }
                into.add("content", message.get("content"));
                into.add("sendtime", message.get("sendtime"));
                into.addProperty("tips", into.get("tips").getAsInt() + 1);
            }
            result.addProperty("count", offline.size());
            if (!offline.isEmpty()) {
                offline.clear();
                EventBus.getDefault().post(new MessageEvent(EVENT_CHATS, Collections.<String, Object>emptyMap()));
            }
        } else if ("getLastMsg".equals(method)) {
            JsonArray list = new JsonArray();
            for (JsonObject item : chats) {
                list.add(item.deepCopy());
            }
            result.add("infolist", list);
        } else if ("getFileRootPath".equals(method)) {
            JsonArray roots = new JsonArray();
            roots.add(AppPaths.getRootPath() + "qim/");
            result.add("infolist", roots);
        } else if ("goChatting".equals(method)) {
            if (chat == null) {
                chat = chat(params.get("sequenceid"), params.get("usertype"), params.get("name"));
                chats.add(chat);
            }
            chat.addProperty("tips", 0);
        } else if ("goCreaterRoom".equals(method)) {
            JsonElement users = params.get("usersjson") == null ? null : new JsonParser().parse(params.get("usersjson"));
            if (users == null || !users.isJsonArray()) {
                reportError(callback);
                return;
            }
            StringBuilder names = new StringBuilder();
            for (JsonElement item : users.getAsJsonArray()) {
                JsonElement name = item.getAsJsonObject().get("displayname");
                names.append(names.length() == 0 ? "" : "、").append(name == null ? "" : name.getAsString());
            }
            chats.add(chat("room-" + (chats.size() + 1), "2", names.toString()));
        } else if ("goChatSetting".equals(method)) {
            // There is no settings screen either: the page answers as opened.
        } else if ("goOtherClientLogin".equals(method)) {
            if (params.get("qrcoderesult") == null || params.get("qrcoderesult").isEmpty()) {
                reportError(callback);
                return;
            }
        } else if (chat == null) {
            fail(callback, "会话不存在");
            return;
        } else if ("setMsgTop".equals(method)) {
            chat.addProperty("istop", "1".equals(params.get("state")) ? 1 : 0);
        } else if ("ignoreMsg".equals(method)) {
            chat.addProperty("tips", 0);
        } else if ("deleteRecent".equals(method)) {
            chats.remove(chat);
        } else {
            reportError(callback);
            return;
        }
        if (callback != null) {
            callback.onResponse(result);
        }
    }

    private JsonObject find(String chatid, String chattype) {
        for (JsonObject chat : chats) {
            if (chat.get("chatid").getAsString().equals(chatid) && chat.get("chattype").getAsString().equals(chattype)) {
                return chat;
            }
        }
        return null;
    }

    private static JsonObject chat(String chatid, String chattype, String name) {
        JsonObject chat = new JsonObject();
        chat.addProperty("chatid", chatid);
        chat.addProperty("chattype", chattype);
        chat.addProperty("title", name);
        chat.addProperty("content", "");
        chat.addProperty("sendtime", "");
        chat.addProperty("tips", 0);
        chat.addProperty("istop", 0);
        chat.addProperty("isenable", 1);
        return chat;
    }

    private static void fail(ResponseCallback<JsonObject> callback, String message) {
        if (callback != null) {
            callback.onFailure(-1, message, null);
        }
    }

    private static void reportError(ResponseCallback<JsonObject> callback) {
        fail(callback, "参数错误");
    }
}
