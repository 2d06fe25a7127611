package com.quaralia.contact.sync;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.contact.api.ContactApi;
import com.quaralia.contact.store.ContactDatabase;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Downloads the organisation into ContactDatabase: walks the OUs from the root ("" as ouguid)
 * through getOUAndUserList and keeps each OU's users. Then stores the sync time under
 * "key_lastSynTime" and answers the callback with the user count. The server offers no list of
 * changes, so every sync fetches all; a full sync (syncAll) also drops users no longer there.
 */
public class ContactSyncManager {

    private static final String KEY_LAST_SYN_TIME = "key_lastSynTime";

    private final List<String> ouguids = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private ResponseCallback<JsonObject> callback;
    private boolean syncAll;
    private boolean syncing;

    public boolean isSyncing() {
        return syncing;
    }

    public void setCallback(ResponseCallback<JsonObject> callback) {
        this.callback = callback;
    }

    public void setSyncAll(boolean syncAll) {
        this.syncAll = syncAll;
    }

    /**
     * Starts a sync; while one runs, it goes on and answers the callback set last.
     */
    public void start(Context context) {
        if (syncing) {
            return;
        }
        syncing = true;
        ouguids.clear();
        users.clear();
        ouguids.add("");
        next(context);
    }

    private void next(final Context context) {
        if (ouguids.isEmpty()) {
            ContactDatabase.save(users, syncAll);
            CacheStorage.put(KEY_LAST_SYN_TIME, DateUtil.format(new Date(), DateUtil.DEFAULT_PATTERN));
            syncing = false;
            JsonObject result = new JsonObject();
            result.addProperty("usercount", users.size());
            if (callback != null) {
                callback.onResponse(result);
            }
            return;
        }
        new SimpleRequest(context, ContactApi.getOUAndUserList(ouguids.remove(0)), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data.has("oulist")) {
                    for (JsonElement ou : data.getAsJsonArray("oulist")) {
                        ouguids.add(ou.getAsJsonObject().get("ouguid").getAsString());
                    }
                }
                if (data.has("userlist")) {
                    for (JsonElement user : data.getAsJsonArray("userlist")) {
                        users.add(user.getAsJsonObject());
                    }
                }
                next(context);
            }

            @Override
            public void onFailure(int errorcode, @Nullable String errordesc, @Nullable JsonObject data) {
                syncing = false;
                if (callback != null) {
                    callback.onFailure(errorcode, errordesc, data);
                }
            }
        }).call();
    }
}
