/*
 * Serves the local contact search by method name. It reads the keyword and paging from the string
 * params, queries ContactDatabase and answers the callback directly. Any other method is reported
 * as a parameter error.
 */
package com.quaralia.contact.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.contact.store.ContactDatabase;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.BasePlugin;

import java.util.Map;

/**
 * "contact.provider.localOperation": searchContactsWithKeyword over the synced contacts, answered
 * as the server search is ({infolist, usercount}).
 */
public class ContactLocalPlugin extends BasePlugin {

    @Override
    public void invoke(Context context, Map<String, String> pluginParams, ResponseCallback<JsonObject> callback) {
        if (!checkParams(pluginParams, callback)) {
            return;
        }
        // The method name is matched ignoring case.
        if ("searchContactsWithKeyword".equalsIgnoreCase(pluginParams.get("method"))) {
            String keyword = pluginParams.get("keyword");
            // A missing keyword becomes "", which matches every contact. The pagesize fallback of
            // -1 is below 1, which search reads as no page limit, so a call without paging returns
            // every synced contact.
            JsonObject result = ContactDatabase.search(keyword == null ? "" : keyword,
                    NumberUtil.parseInt(pluginParams.get("currentpageindex"), 1), NumberUtil.parseInt(pluginParams.get("pagesize"), -1));
            if (callback != null) {
                callback.onResponse(result);
            }
        } else {
            reportParamError(callback);
        }
    }
}
