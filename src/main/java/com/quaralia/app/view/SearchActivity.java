/*
 * Searches as the user types. Each change clears the list and, if the keyword is not empty, asks
 * ContactSearcher with a new request number. Only the answer carrying the latest number fills the
 * list: matching modules first, then the contacts found. A tap sends the row to the plugin client,
 * either to open a module page or to open a contact card.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.app.data.ContactSearcher;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search over ContactSearcher: as the keyword changes, the modules whose name has it (TAG -1)
 * and the contacts found. A module opens its page, a contact its card.
 */
public class SearchActivity extends FrmBaseActivity {

    private ContactSearcher searcher;
    /**
     * Backs the SimpleAdapter; each row has "name" and "info" plus either "pageurl" (module) or
     * "userguid" (contact), which open uses to choose the action.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    /** Numbers the searches, so that only the latest one's answer shows. */
    private int searchCount;

    /**
     * @param fromActionButton the search button was pressed: the keyboard opens at once
     */
    public static void go(Activity activity, boolean fromActionButton) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("fromActionButton", fromActionButton);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_search_activity);
        setTitle(getString(R.string.frm_search_hint));
        searcher = new ContactSearcher(getIntent());
        EditText input = (EditText) findViewById(R.id.et_search);
        ListView list = (ListView) findViewById(R.id.lv_search);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[]{"name", "info"},
                new int[]{android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(rows.get(position));
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke starts a new search.
                search(s.toString().trim());
            }
        });
        if (getIntent().getBooleanExtra("fromActionButton", false)) {
            input.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private void search(final String keyword) {
        // Typing "a" then "ab" gives ids 1 and 2; if the answer for 1 arrives after 2 started, it
        // no longer equals searchCount and is dropped.
        final int requestId = ++searchCount;
        rows.clear();
        adapter.notifyDataSetChanged();
        // An empty keyword leaves the list cleared; because the count was already raised, any
        // answer still pending is ignored too.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        searcher.search(this, keyword, new ResponseCallback<Integer>() {
            @Override
            public void onResponse(Integer answeredId) {
                if (answeredId == searchCount) {
                    show(keyword);
                }
            }

            @Override
            public void onFailure(int answeredId, String errorDesc, JsonObject error) {
                // Failures of stale searches, and failures without a description, show no toast.
                if (answeredId == searchCount && !TextUtils.isEmpty(errorDesc)) {
                    toast(errorDesc);
                }
            }
        }, requestId);
    }

    private void show(String keyword) {
        rows.clear();
        // Module matching is done here with a plain, case-sensitive contains on the name; contacts
        // are taken as the searcher returned them.
        for (ModuleBean module : searcher.getModules()) {
            if (module.modulename != null && module.modulename.contains(keyword)) {
                rows.add(row(module.modulename, getString(R.string.search_module), "pageurl", module.pageurl));
            }
        }
        for (Map<String, String> contact : searcher.getContacts()) {
            rows.add(row(contact.get("displayname"), contact.get("ouname"), "userguid", contact.get("userguid")));
        }
        adapter.notifyDataSetChanged();
    }

    private static Map<String, String> row(String name, String info, String key, String value) {
        Map<String, String> row = new HashMap<>();
        row.put("name", name);
        row.put("info", info);
        row.put(key, value);
        return row;
    }

    private void open(Map<String, String> row) {
        Map<String, String> params = new HashMap<>();
        String path;
        // Rows built from modules always have the "pageurl" key, even with a null value, so they
        // go this way.
        if (row.containsKey("pageurl")) {
            params.put("pageurl", row.get("pageurl"));
            path = "ejs.provider.openNewPage";
        } else {
            params.put("method", "goContactDetail");
            params.put("userguid", row.get("userguid"));
            path = "workplatform.provider.openNewPage";
        }
        // Nothing is done on success; a failure only shows its description.
        PluginClient.getInstance().invoke(this, path, params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                toast(errorDesc);
            }
        });
    }
}
