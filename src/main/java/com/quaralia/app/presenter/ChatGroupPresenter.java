package com.quaralia.app.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.contract.PageListContract;
import com.quaralia.app.data.ContactGroupPresenter;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.PageControl;

import java.util.Iterator;
import java.util.Map;

/**
 * Groups page: the user's own contact groups with their members (ContactGroupPresenter). Every
 * change the page hears of (refresh, groups synced, a group removed, added or edited) reloads
 * them; a member click opens the member's card, a group's "add" entry the person picker, whose
 * chosen people are added to that group.
 */
public class ChatGroupPresenter implements PageListContract.IPresenter {
    /**
     * Ties the picker's result back to onActivityResult.
     */
    private static final int REQUEST_ADD_MEMBERS = 1;
    private PageControl pageControl;
    private PageListContract.IView view;
    private final ContactGroupPresenter model;

    public ChatGroupPresenter(PageControl pageControl, PageListContract.IView view) {
        this.pageControl = pageControl;
        this.view = view;
        model = new ContactGroupPresenter(pageControl.getContext());
    }

    @Override
    public void start() {
        model.loadMyGroups(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Answers that arrive after onDestroy are dropped.
                if (view != null) {
                    // Hidden first, so an error page from an earlier failed load goes away.
                    pageControl.getStatusPage().hideStatus();
                    view.onDataLoaded(model.getMyGroups(), model.getMyGroupMembers());
                    view.stopRefreshing();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                if (view != null) {
                    view.stopRefreshing();
                    pageControl.getStatusPage().showStatus(3);
                    // Reload runs the same load again.
                    pageControl.getStatusPage().setOnReloadClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start();
                        }
                    });
                }
            }
        });
    }

    /**
     * Pull to refresh.
     */
    @Override
    public void onPullRefresh() {
        start();
    }

    /**
     * The groups were synced.
     */
    @Override
    public void onGroupsSynced() {
        start();
    }

    @Override
    public void onGroupRemoved(String groupId, String type) {
        start();
    }

    @Override
    public void onGroupAdded(Map<String, String> group) {
        start();
    }

    @Override
    public void onGroupEdited(Map<String, String> group) {
        start();
    }

    /**
     * A member's card; the "add" entry at the end of each group picks people to add to it.
     */
    @Override
    public void onMemberClick(int groupPosition, int childPosition) {
        // Positions index the member lists from the last load; each group's list ends with its
        // "add" entry.
        Map<String, String> member = model.getMyGroupMembers().get(groupPosition).get(childPosition);
        if ("add".equals(member.get("objectguid"))) {
            // The model remembers the group, so addMember adds to it.
            model.setCurrentGroup(member.get("groupguid"));
            // Started from the fragment, so the result comes back through this presenter's
            // onActivityResult.
            ChoosePersonActivity.go(pageControl.getFragment(), false, false, "", "", "", REQUEST_ADD_MEMBERS);
        } else {
            ContactDetailActivity.go(pageControl.getContext(), member.get("objectguid"), null);
        }
    }

    /**
     * The people chosen for a group are added to it one after another; then the groups reload.
     */
    @Override
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == REQUEST_ADD_MEMBERS) {
            // Expects data with "resultData" as a JSON array of objects that each carry
            // "userguid".
            addMembers(new JsonParser().parse(data.getStringExtra("resultData")).getAsJsonArray().iterator());
        }
    }

    /**
     * One request at a time: the next member is added only after the last answer, so the first
     * failure stops the rest.
     */
    private void addMembers(final Iterator<JsonElement> users) {
        // An empty choice just reloads.
        if (!users.hasNext()) {
            start();
            return;
        }
        model.addMember(users.next().getAsJsonObject().get("userguid").getAsString(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                addMembers(users);
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                // pageControl is null after onDestroy: no toast then, and start's answer is
                // dropped.
                if (pageControl != null && !TextUtils.isEmpty(errorDesc)) {
                    pageControl.toast(errorDesc);
                }
                // Members added before the failure stay; the reload shows them.
                start();
            }
        });
    }

    /**
     * Called from the page's onDestroy: answers that come later are dropped.
     */
    @Override
    public void onDestroy() {
        view = null;
        pageControl = null;
    }
}
