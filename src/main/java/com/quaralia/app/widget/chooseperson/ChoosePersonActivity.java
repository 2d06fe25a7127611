/*
 * Person picker returning chosen users as JSON. Extras give single or multiple mode, an optional
 * maximum, users already chosen and users that may not change. Each keyword sends a contact search
 * through the plugin client; the answer refills the list and the check marks are redrawn from the
 * chosen map. Clicks update that map. In single mode a click ends the picker at once; in multiple
 * mode the nav bar's confirm does. Either way the chosen users go back as the "resultData" extra.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Person picker over the contact search: a keyword narrows the list, a click chooses a user (and
 * returns at once when only one may be chosen), the nav bar's confirm returns the chosen users.
 * Users go in and out as JSON arrays of the contact rows (each with its "userguid"); the result
 * is the extra "resultData".
 */
public class ChoosePersonActivity extends FrmBaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * users and labels are filled together, so the list position of a row indexes users directly.
     */
    private final List<JsonObject> users = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    /**
     * The chosen users by userguid, in the order chosen; starts with "selectedusers".
     */
    private final Map<String, JsonObject> chosen = new LinkedHashMap<>();
    /**
     * Userguids from "unableselectusers"; clicks on them change nothing.
     */
    private final Set<String> unselectable = new HashSet<>();
    private boolean single;
    private int max;
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_choose_person_activity);
        setTitle(getString(R.string.choose_person_title));
        single = getIntent().getBooleanExtra("issingle", false);
        // No count, or one that is not a number, sets no limit.
        max = NumberUtil.parseInt(getIntent().getStringExtra("maxchoosecount"), 0);
        // An absent or empty extra counts as an empty array; text that is not a JSON array throws
        // here.
        for (JsonElement user : parse(getIntent().getStringExtra("selectedusers"))) {
            chosen.put(guid(user.getAsJsonObject()), user.getAsJsonObject());
        }
        for (JsonElement user : parse(getIntent().getStringExtra("unableselectusers"))) {
            unselectable.add(guid(user.getAsJsonObject()));
        }
        // Only multiple mode needs a confirm button, since single mode returns on the first click.
        if (!single) {
            getNbViewHolder().nbRightTvs[0].setText(getString(R.string.confirm));
            getNbViewHolder().nbRightTvs[0].setVisibility(View.VISIBLE);
        }
        listView = (ListView) findViewById(R.id.lv_person);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, labels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ((TextView) findViewById(R.id.et_keyword)).setOnEditorActionListener(this);
        // The empty keyword fills the list on opening.
        search("");
    }

    private void search(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "searchContactsWithKeyword");
        params.put("keyword", keyword);
        PluginClient.getInstance().invoke(this, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                users.clear();
                labels.clear();
                // A missing or non-array "infolist" leaves the list empty.
                if (result.get("infolist") instanceof JsonArray) {
                    for (JsonElement user : result.getAsJsonArray("infolist")) {
                        JsonObject row = user.getAsJsonObject();
                        users.add(row);
                        labels.add(getString(R.string.choose_person_item, text(row, "displayname"), text(row, "ouname")));
                    }
                }
                adapter.notifyDataSetChanged();
                // The list's check marks are kept by position, so after new rows they are set
                // again from the chosen map.
                showChosen();
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                toast(errorDesc);
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action, not only the search key, runs the search and is consumed.
        search(v.getText().toString().trim());
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JsonObject user = users.get(position);
        String userguid = guid(user);
        if (!unselectable.contains(userguid)) {
            if (single) {
                chosen.clear();
                chosen.put(userguid, user);
                returnChosen();
                return;
            }
            // A chosen user is removed by this call; otherwise the user is added unless the limit
            // is reached. With max 3 and three chosen, a fourth click shows the toast, and
            // showChosen clears the mark the list had set.
            if (chosen.remove(userguid) == null) {
                if (max > 0 && chosen.size() >= max) {
                    toast(getString(R.string.choose_person_max, max));
                } else {
                    chosen.put(userguid, user);
                }
            }
        }
        // Runs after every click so the list's own toggling never differs from the chosen map.
        showChosen();
    }

    @Override
    public void onNbRight(View view, int index) {
        returnChosen();
    }

    /**
     * Checks the listed users that are chosen (a click on a user who may not change is undone).
     */
    private void showChosen() {
        for (int i = 0; i < users.size(); i++) {
            listView.setItemChecked(i, chosen.containsKey(guid(users.get(i))));
        }
    }

    private void returnChosen() {
        JsonArray result = new JsonArray();
        // Follows the map's insertion order: preselected users first, then users in the order they
        // were clicked.
        for (JsonObject user : chosen.values()) {
            result.add(user);
        }
        setResult(RESULT_OK, new Intent().putExtra("resultData", result.toString()));
        finish();
    }

    private static JsonArray parse(String users) {
        return TextUtils.isEmpty(users) ? new JsonArray() : new JsonParser().parse(users).getAsJsonArray();
    }

    private static String guid(JsonObject user) {
        return text(user, "userguid");
    }

    private static String text(JsonObject row, String name) {
        // A missing or JSON-null field gives "", so labels and keys are never null.
        return row.has(name) && !row.get(name).isJsonNull() ? row.get(name).getAsString() : "";
    }

    public static void go(Activity activity, boolean issingle, boolean isgroupenable, String maxchoosecount, String selectedusers,
                          String unableselectusers, int requestCode) {
        activity.startActivityForResult(intent(activity, issingle, maxchoosecount, selectedusers, unableselectusers), requestCode);
    }

    public static void go(Fragment fragment, boolean issingle, boolean isgroupenable, String maxchoosecount, String selectedusers,
                          String unableselectusers, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getActivity(), issingle, maxchoosecount, selectedusers, unableselectusers), requestCode);
    }

    /**
     * Groups are not offered, so isgroupenable is not passed on.
     */
    private static Intent intent(Context context, boolean issingle, String maxchoosecount, String selectedusers, String unableselectusers) {
        // The count stays a string here; onCreate parses it.
        Intent intent = new Intent(context, ChoosePersonActivity.class);
        intent.putExtra("issingle", issingle);
        intent.putExtra("maxchoosecount", maxchoosecount);
        intent.putExtra("selectedusers", selectedusers);
        intent.putExtra("unableselectusers", unableselectusers);
        return intent;
    }
}
