/*
 * Carries out message operations against the server for the page, choosing one by the method
 * parameter and reporting back through the ResponseCallback. Each operation checks its parameters,
 * builds a request from MessageRequests and runs it through SimpleRequest. Several operations then
 * mirror a successful change into the local MessageDao store, so later local queries match the
 * server. Two methods instead start or stop the MQTT push service. Parameter problems go to the
 * base class's error reporters before any request is sent.
 */
package com.quaralia.message.plugin;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.task.AsyncTaskRunner;
import com.quaralia.message.api.MessageRequests;
import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.client.MessageClientManager;
import com.quaralia.message.db.MessageDao;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.plugin.BasePlugin;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ServerOperationPlugin extends BasePlugin {

    /**
     * Kept between invocations so the last-messages request can be reused; a Retrofit Call runs
     * only once, so loadLastMessages clones it after use.
     */
    private Call<ResponseBody> lastMessagesRequest;
    /**
     * Created on the first server response in loadLastMessages and reused for later parsing tasks.
     */
    private AsyncTaskRunner taskRunner;

    @Override
    public void invoke(final Context context, final Map<String, String> params, final ResponseCallback<JsonObject> callback) {
        if (checkParams(params, callback)) {
            // Only the parameters the chosen method needs are used; the others are read and
            // ignored.
            String method = params.get("method");
            String typeId = params.get("typeid");
            String messageGuid = params.get("messageguid");
            String isTop = params.get("istop");
            String currentPageIndex = params.get("currentpageindex");
            String pageSize = params.get("pagesize");
            String isNoDisturb = params.get("isnodisturb");
            String status = params.get("status");

            // The first eleven method names match ignoring case, while the three status methods
            // further down match exact case only.
            if ("getLastMsg".equalsIgnoreCase(method)) {
                loadLastMessages(context, callback);
            } else if ("deleteMsgByTypeId".equalsIgnoreCase(method)) {
                deleteMsgByTypeId(context, typeId, callback);
            } else if ("setMsgTop".equalsIgnoreCase(method)) {
                setMsgTop(context, typeId, isTop, callback);
            } else if ("getStatus".equalsIgnoreCase(method)) {
                getStatus(context, messageGuid, callback);
            } else if ("getHistoryMsg".equalsIgnoreCase(method)) {
                getHistoryMsg(context, typeId, currentPageIndex, pageSize, callback);
            } else if ("getEnableAndTop".equalsIgnoreCase(method)) {
                getEnableAndTop(context, typeId, callback);
            } else if ("setMsgNoDisturb".equalsIgnoreCase(method)) {
                setMsgNoDisturb(context, typeId, isNoDisturb, callback);
            } else if ("deleteMsgByMsgGuid".equalsIgnoreCase(method)) {
                deleteMsgByMsgGuid(context, messageGuid, callback);
            } else if ("registerMqttPush".equalsIgnoreCase(method)) {
                // Answers with a null body once the start call returns.
                MessageMqttService.start(context);
                if (callback != null) {
                    callback.onResponse(null);
                }
            } else if ("unRegisterMqttPush".equalsIgnoreCase(method)) {
                MessageMqttService.stop(context);
                // Dropping the cached client makes the next getClient call build a fresh one from
                // the current account and config.
                MessageClientManager.getInstance().setClient(null);
                if (callback != null) {
                    callback.onResponse(null);
                }
            } else if ("getAllMsgType".equalsIgnoreCase(method)) {
                getAllMsgType(context, callback);
            } else if ("getHistoryMsgByStatus".equals(method)) {
                getHistoryMsgByStatus(context, typeId, currentPageIndex, pageSize, status, callback);
            } else if ("setStatusByMessageguid".equals(method)) {
                setStatusByMessageguid(context, messageGuid, status, callback);
            } else if ("setStatusByTypeid".equals(method)) {
                setStatusByTypeid(context, typeId, status, callback);
            } else {
                // Any other method name, or a missing one, is reported as a parameter error.
                reportParamError(callback);
            }
        }
    }

    /**
     * Fetches the last-messages list from the server, saves it locally on a background thread, and
     * answers with the rebuilt list. Server failures are passed straight to the caller.
     */
    private void loadLastMessages(Context context, ResponseCallback<JsonObject> callback) {
        // 已执行过的请求不能再次执行，使用其副本
        if (lastMessagesRequest == null) {
            lastMessagesRequest = MessageRequests.getLastMessages();
        } else if (lastMessagesRequest.isExecuted()) {
            // The clone keeps the same URL and parameters, giving an unexecuted copy for this
            // call.
            lastMessagesRequest = lastMessagesRequest.clone();
        }
        if (checkRequest(lastMessagesRequest, callback)) {
            new SimpleRequest(context, lastMessagesRequest, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(final JsonObject object) {
                    if (taskRunner == null) {
                        taskRunner = new AsyncTaskRunner();
                    }
                    taskRunner.execute(new Callable<JsonObject>() {
                        @Override
                        public JsonObject call() throws Exception {
                            // A null response skips parsing and saving and is returned as null.
                            if (object != null) {
                                List<MessageBean> beans = new ArrayList<MessageBean>();
                                // If infolist is not an array, no beans are read and an empty list
                                // is saved.
                                if (object.get("infolist").isJsonArray()) {
                                    for (JsonElement element : object.getAsJsonArray("infolist")) {
                                        MessageBean bean = new Gson().fromJson(element, MessageBean.class);
                                        JsonObject json = element.getAsJsonObject();
                                        // 服务端未返回isenable时沿用本地保存的值
                                        if (!json.has("isenable")) {
                                            // The lookup uses the typeid just parsed, so a type
                                            // with no stored row keeps the bean's default
                                            // isenable.
                                            MessageBean oldBean = MessageDao.queryByTypeId(bean.typeid);
                                            if (oldBean != null) {
                                                bean.isenable = oldBean.isenable;
                                            }
                                        }
                                        beans.add(bean);
                                    }
                                }
                                // Saving happens before the result is built, so the local store is
                                // updated before the caller hears back.
                                MessageDao.saveAll(beans);
                                JsonObject result = new JsonObject();
                                // The answer holds only infolist, with isenable already filled in
                                // from the store; other fields of the server response are dropped.
                                result.add("infolist", new Gson().toJsonTree(beans));
                                return result;
                            } else {
                                return object;
                            }
                        }
                    }, new TaskCallback<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject jsonObject) {
                            // checkResult judges the raw server response, while the caller
                            // receives the rebuilt object.
                            if (checkResult(object, callback)) {
                                if (callback != null) {
                                    callback.onResponse(jsonObject);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (callback != null) {
                                // Parsing or saving errors reach the caller as code -1 with the
                                // exception's text.
                                callback.onFailure(-1, throwable.toString(), null);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg, JsonObject data) {
                    if (callback != null) {
                        callback.onFailure(code, msg, data);
                    }
                }
            }).call();
        }
    }

    /**
     * Deletes all messages of a type on the server and, only after success, removes them from the
     * local store as well.
     */
    private void deleteMsgByTypeId(final Context context, final String typeId, final ResponseCallback<JsonObject> callback) {
        if (checkNotEmpty(typeId, callback)) {
            final Call<ResponseBody> request = MessageRequests.deleteByTypeId(typeId);
            if (checkRequest(request, callback)) {
                new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        MessageDao.deleteByTypeId(typeId);
                        if (callback != null) {
                            callback.onResponse(jsonObject);
                        }
                    }

                    @Override
                    public void onFailure(int code, @Nullable String msg, @Nullable JsonObject data) {
                        if (callback != null) {
                            callback.onFailure(code, msg, data);
                        }
                    }
                }).call();
            }
        }
    }

    /**
     * Both typeid and istop must be non-empty; istop is sent as given, and the same string is
     * written locally after the server accepts it.
     */
    private void setMsgTop(final Context context, final String typeId, final String isTop, final ResponseCallback<JsonObject> callback) {
        if (checkNotEmpty(typeId, callback) && checkNotEmpty(isTop, callback)) {
            final Call<ResponseBody> request = MessageRequests.setTop(typeId, isTop);
            if (checkRequest(request, callback)) {
                new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        MessageDao.setTop(typeId, isTop);
                        if (callback != null) {
                            callback.onResponse(jsonObject);
                        }
                    }

                    @Override
                    public void onFailure(int code, @Nullable String msg, @Nullable JsonObject data) {
                        if (callback != null) {
                            callback.onFailure(code, msg, data);
                        }
                    }
                }).call();
            }
        }
    }

    /**
     * Passes the server's answer for one message guid straight to the caller, with no local
     * change.
     */
    private void getStatus(final Context context, final String messageGuid, final ResponseCallback<JsonObject> callback) {
        if (checkNotEmpty(messageGuid, callback)) {
            final Call<ResponseBody> request = MessageRequests.getStatus(messageGuid);
            if (checkRequest(request, callback)) {
                new SimpleRequest(context, request, callback).call();
            }
        }
    }

    /**
     * Page index and page size must both parse to at least 1, and a non-number parses to 0 and
     * fails. For example, currentpageindex 2 and pagesize 20 request the second page of 20, while
     * pagesize 0 or abc ends in a parameter error.
     */
    private void getHistoryMsg(final Context context, final String typeId, final String currentPageIndex, final String pageSize, final ResponseCallback<JsonObject> callback) {
        if (checkNotEmpty(typeId, callback) && checkNotEmpty(currentPageIndex, callback) && checkNotEmpty(pageSize, callback)) {
            int pageSizeValue = NumberUtil.parseInt(pageSize, 0);
            int currentPageIndexValue = NumberUtil.parseInt(currentPageIndex, 0);
            if (currentPageIndexValue >= 1 && pageSizeValue >= 1) {
                Call<ResponseBody> request = MessageRequests.getHistory(typeId, currentPageIndexValue, pageSizeValue);
                if (checkRequest(request, callback)) {
                    new SimpleRequest(context, request, callback).call();
                }
            } else {
                reportParamError(callback);
            }
        }
    }

    /**
     * Fetches a type's top and enable flags, writes them to the local store, and answers with just
     * the info object.
     */
    private void getEnableAndTop(final Context context, final String typeId, final ResponseCallback<JsonObject> callback) {
        if (checkNotEmpty(typeId, callback)) {
            final Call<ResponseBody> request = MessageRequests.getEnableAndTop(typeId);
            if (checkRequest(request, callback)) {
                new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                        // info is used only when it is a JSON object; otherwise the caller
                        // receives null and the local store is left alone.
                        JsonObject info = object != null && object.get("info") instanceof JsonObject ? object.getAsJsonObject("info") : null;
                        // The bean only carries the two parsed ints to the update and is never
                        // saved itself.
                        MessageBean bean = new MessageBean();
                        if (info != null) {
                            bean.istop = info.get("istop").getAsInt();
                            bean.isenable = info.get("isenable").getAsInt();
                            MessageDao.updateTopAndEnable(typeId, bean.istop, bean.isenable);
                        }
                        if (callback != null) {
                            callback.onResponse(info);
                        }
                    }

                    @Override
                    public void onFailure(int code, @Nullable String msg, @Nullable JsonObject data) {
                        if (callback != null) {
                            callback.onFailure(code, msg, data);
                        }
                    }
                }).call();
            }
        }
    }

    /**
     * Only typeid is required; isnodisturb may be empty or absent and is passed as is to both the
     * server and the local store.
     */
    private void setMsgNoDisturb(final Context context, final String typeId, final String isNoDisturb, final ResponseCallback<JsonObject> callback) {
        if (checkNotEmpty(typeId, callback)) {
            final Call<ResponseBody> request = MessageRequests.setNoDisturb(typeId, isNoDisturb);
            if (checkRequest(request, callback)) {
                new SimpleRequest(context, request, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject object) {
                        MessageDao.setNoDisturb(typeId, isNoDisturb);
                        if (callback != null) {
                            callback.onResponse(object);
                        }
                    }

                    @Override
                    public void onFailure(int code, @Nullable String msg, @Nullable JsonObject data) {
                        if (callback != null) {
                            callback.onFailure(code, msg, data);
                        }
                    }
                }).call();
            }
        }
    }

    /**
     * The request takes a list of guids, so the single guid is wrapped in a one-element array.
     */
    private void deleteMsgByMsgGuid(final Context context, final String messageGuid, final ResponseCallback<JsonObject> callback) {
        if (checkNotEmpty(messageGuid, callback)) {
            final Call<ResponseBody> request = MessageRequests.deleteByMessageGuids(new String[]{ messageGuid });
            if (checkRequest(request, callback)) {
                new SimpleRequest(context, request, callback).call();
            }
        }
    }

    /**
     * Takes no parameters and passes the server's type list straight through.
     */
    private void getAllMsgType(final Context context, final ResponseCallback<JsonObject> callback) {
        Call<ResponseBody> request = MessageRequests.getAllMessageTypes();
        if (checkRequest(request, callback)) {
            new SimpleRequest(context, request, callback).call();
        }
    }

    /**
     * Applies the same page checks as getHistoryMsg, plus a status filter parsed with fallback 1,
     * so a missing or non-numeric status is sent as 1.
     */
    private void getHistoryMsgByStatus(final Context context, final String typeId, final String currentPageIndex, final String pageSize, final String status, final ResponseCallback<JsonObject> callback) {
        if (checkNotEmpty(typeId, callback) && checkNotEmpty(currentPageIndex, callback) && checkNotEmpty(pageSize, callback)) {
            int pageSizeValue = NumberUtil.parseInt(pageSize, 0);
            int currentPageIndexValue = NumberUtil.parseInt(currentPageIndex, 0);
            int statusValue = NumberUtil.parseInt(status, 1);
            if (currentPageIndexValue >= 1 && pageSizeValue >= 1) {
                Call<ResponseBody> request = MessageRequests.getHistoryByStatus(typeId, currentPageIndexValue, pageSizeValue, statusValue);
                if (checkRequest(request, callback)) {
                    new SimpleRequest(context, request, callback).call();
                }
            } else {
                reportParamError(callback);
            }
        }
    }

    /**
     * Status is parsed with fallback 1 and is not checked, so only the message guid can cause a
     * parameter error.
     */
    private void setStatusByMessageguid(final Context context, final String messageGuid, final String status, final ResponseCallback<JsonObject> callback) {
        if (checkNotEmpty(messageGuid, callback)) {
            final Call<ResponseBody> request = MessageRequests.setStatusByMessageGuid(messageGuid, NumberUtil.parseInt(status, 1));
            if (checkRequest(request, callback)) {
                new SimpleRequest(context, request, callback).call();
            }
        }
    }

    /**
     * Works like setStatusByMessageguid but updates every message of a type; neither status method
     * touches the local store.
     */
    private void setStatusByTypeid(final Context context, final String typeId, final String status, final ResponseCallback<JsonObject> callback) {
        if (checkNotEmpty(typeId, callback)) {
            final Call<ResponseBody> request = MessageRequests.setStatusByTypeId(typeId, NumberUtil.parseInt(status, 1));
            if (checkRequest(request, callback)) {
                new SimpleRequest(context, request, callback).call();
            }
        }
    }

}
