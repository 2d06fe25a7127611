/*
 * Answers local message queries from the page by reading the MessageDao store on a background
 * thread and returning JSON through the ResponseCallback. invoke picks the operation from the
 * method parameter, ignoring case. getLastMsg returns every stored message under infolist,
 * getMsgWithTypeid returns one message, and disconnectDb closes the database.
 */
package com.quaralia.message.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.db.MessageDao;
import com.quaralia.message.db.MessageDatabase;
import com.quaralia.plugin.BasePlugin;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MessagePlugin extends BasePlugin {

    private AsyncTaskRunner taskRunner;
    private Gson gson;

    @Override
    public void invoke(final Context context, final Map<String, String> params, final ResponseCallback<JsonObject> callback) {
        // Created before the task is queued, so the background helpers can use it.
        if (gson == null) {
            gson = new Gson();
        }
        if (checkParams(params, callback)) {
            if (taskRunner == null) {
                taskRunner = new AsyncTaskRunner();
            }
            // Database work runs off the calling thread, and results come back through the
            // TaskCallback below.
            taskRunner.execute(new Callable<JsonObject>() {
                @Override
                public JsonObject call() throws Exception {
                    String method = params.get("method");
                    String typeId = params.get("typeid");
                    if ("getLastMsg".equalsIgnoreCase(method)) {
                        return getLastMessages();
                    } else if ("getMsgWithTypeid".equalsIgnoreCase(method)) {
                        return getMessageByTypeId(typeId);
                    } else if ("disconnectDb".equalsIgnoreCase(method)) {
                        return disconnectDatabase();
                    }
                    // An unknown method yields null, which goes through checkResult like any other
                    // result.
                    return null;
                }
            }, new TaskCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject result) {
                    if (checkResult(result, callback)) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                }

                // Any exception in the task is reported as code -1 with a fixed failure message,
                // not the exception text.
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure(-1, "调用失败", null);
                    }
                }
            });
        }
    }

    private JsonObject getLastMessages() {
        JsonObject response = new JsonObject();
        List<MessageBean> beans = MessageDao.queryAll();
        JsonElement element = gson.toJsonTree(beans);
        response.add("infolist", element);
        return response;
    }

    /**
     * Returns null for an empty typeid or when no stored message has that typeid.
     */
    private JsonObject getMessageByTypeId(String typeId) {
        if (!TextUtils.isEmpty(typeId)) {
            MessageBean messageBean = MessageDao.queryByTypeId(typeId);
            if (messageBean != null) {
                return gson.toJsonTree(messageBean).getAsJsonObject();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns an empty object so the caller still gets a non-null result on success.
     */
    private JsonObject disconnectDatabase() {
        MessageDatabase.close();
        return new JsonObject();
    }
}
