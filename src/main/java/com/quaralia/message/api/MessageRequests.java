/*
 * Builds Retrofit calls to the message server. Every public method names its path and passes field
 * name and value pairs to post. post adds the channel ID and hands the fields to NetUtil.post with
 * the config's messageresturl. The config is read again on each call, so a changed config applies
 * to the next request.
 */
package com.quaralia.message.api;

import android.text.TextUtils;

import com.quaralia.core.net.NetUtil;
import com.quaralia.message.bean.MessageConfigBean;
import com.quaralia.message.client.MessageClientManager;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Requests to the message REST server of MessageClientManager's config, each on its channel; each
 * path is the builder's name. A builder answers null when no message REST URL is known.
 */
public final class MessageRequests {

    private MessageRequests() {
    }

    /**
     * keyValues alternate name and value, as in ("typeid", "7", "istop", "1").
     */
    private static Call<ResponseBody> post(String path, String... keyValues) {
        MessageConfigBean config = MessageClientManager.getInstance().getConfig();
        Map<String, String> fields = NetUtil.fields(keyValues);
        // channelid goes into every request, as "" when the config has none, and it replaces a
        // caller field of the same name.
        fields.put("channelid", config.channelid == null ? "" : config.channelid);
        return NetUtil.post(config.messageresturl, path, fields);
    }

    public static Call<ResponseBody> getLastMessages() {
        return post("getLastMessages");
    }

    public static Call<ResponseBody> deleteByTypeId(String typeId) {
        return post("deleteByTypeId", "typeid", typeId);
    }

    public static Call<ResponseBody> setTop(String typeId, String isTop) {
        return post("setTop", "typeid", typeId, "istop", isTop);
    }

    public static Call<ResponseBody> getStatus(String messageGuid) {
        return post("getStatus", "messageguid", messageGuid);
    }

    public static Call<ResponseBody> getHistory(String typeId, int pageIndex, int pageSize) {
        // Page index and size are sent as decimal strings; pageIndex 2 goes as "2".
        return post("getHistory", "typeid", typeId, "currentpageindex", String.valueOf(pageIndex), "pagesize", String.valueOf(pageSize));
    }

    public static Call<ResponseBody> getEnableAndTop(String typeId) {
        return post("getEnableAndTop", "typeid", typeId);
    }

    public static Call<ResponseBody> setNoDisturb(String typeId, String isNoDisturb) {
        return post("setNoDisturb", "typeid", typeId, "isnodisturb", isNoDisturb);
    }

    public static Call<ResponseBody> deleteByMessageGuids(String[] guids) {
        // Guids are joined with semicolons, so {"a", "b"} is sent as "a;b", and an empty array
        // sends "".
        return post("deleteByMessageGuids", "messageguids", TextUtils.join(";", guids));
    }

    public static Call<ResponseBody> getAllMessageTypes() {
        return post("getAllMessageTypes");
    }

    /**
     * @param status 0 unread, 1 read
     */
    public static Call<ResponseBody> getHistoryByStatus(String typeId, int pageIndex, int pageSize, int status) {
        return post("getHistoryByStatus", "typeid", typeId, "currentpageindex", String.valueOf(pageIndex), "pagesize", String.valueOf(pageSize),
                "status", String.valueOf(status));
    }

    public static Call<ResponseBody> setStatusByMessageGuid(String messageGuid, int status) {
        return post("setStatusByMessageGuid", "messageguid", messageGuid, "status", String.valueOf(status));
    }

    public static Call<ResponseBody> setStatusByTypeId(String typeId, int status) {
        return post("setStatusByTypeId", "typeid", typeId, "status", String.valueOf(status));
    }
}
