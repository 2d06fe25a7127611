/*
 * Holds the module list and the latest contact search results for a module-list screen; both
 * getters return the live lists. The constructor reads an integer tag from the intent. Only when
 * the tag is absent (-1) does it fill and sort the module list. search sends a keyword to the
 * contact plugin provider, always asking for page 1 with getPageSize() rows. It then replaces the
 * result list and reports back with the caller's request id.
 */
package com.quaralia.app.data;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.contract.ModuleListContract;
import com.quaralia.app.manager.ModuleManager;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearcher implements ModuleListContract.DataSource {
    /**
     * Filled only in the constructor, and only when no tag was passed; otherwise it stays empty.
     */
    private List<ModuleBean> modules = new ArrayList<>();
    private List<Map<String, String>> results = new ArrayList<>();

    private int tag;
    private Gson gson = new Gson();

    public ContactSearcher(Intent intent) {
        tag = intent.getIntExtra("TAG", -1);
        if (tag == -1) {
            modules.addAll(ModuleManager.getAllModules());
            Collections.sort(modules);
        }
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public List<ModuleBean> getModules() {
        return modules;
    }

    @Override
    public List<Map<String, String>> getContacts() {
        return results;
    }

    @Override
    public void search(Context context, String keyword, final ResponseCallback<Integer> callback, final int requestId) {
        searchContacts(context, keyword, callback, requestId);
    }

    private void searchContacts(Context context, String keyword, final ResponseCallback<Integer> callback, final int requestId) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "searchContactsWithKeyword");
        params.put("keyword", keyword);
        params.put("currentpageindex", "1");
        params.put("pagesize", getPageSize() + "");

        // A tag of 1 routes the call to the local provider; any other value, including -1, goes to
        // the server.
        PluginClient.getInstance().invoke(context, "contact", "provider", tag == 1 ? "localOperation" : "serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // A missing infolist makes Gson return null, which the next check turns into an
                // empty list, so such a reply clears the old results.
                List<Map<String, String>> detailList = gson.fromJson(result.getAsJsonArray("infolist"),
                        new TypeToken<List<Map<String, String>>>() {
                        }.getType());

                if (detailList == null) {
                    detailList = new ArrayList<>();
                }
                // Clearing before adding means each search replaces, never appends to, the list
                // returned by getContacts.
                results.clear();
                results.addAll(detailList);
                if (callback != null) {
                    // The caller's requestId is handed back so it can match the reply to its
                    // request.
                    callback.onResponse(requestId);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject result) {
                // the requestId is reported in place of the error code
                if (callback != null) {
                    callback.onFailure(requestId, message, result);
                }
            }
        });
    }

    /**
     * Fixed at 50 and sent as the string "50"; searches never ask past page 1.
     */
    public int getPageSize() {
        return 50;
    }
}
