/*
 * Declares a grouped list page's roles: a data source with a title, items, groups, history and a
 * selection that fetches items afresh or as more, a presenter reacting to refresh, group changes,
 * member taps and activity results, and a view that stops refreshing and receives groups with
 * their members.
 */
package com.quaralia.app.contract;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

public interface PageListContract {

    interface DataSource {
        String getTitle();

        List<Map<String, String>> getItems();

        /**
         * Returns nothing; the fetched items reach the caller only through the callback, after
         * which getItems can be read.
         */
        void fetchItems(boolean loadMore, ResponseCallback callback);

        List<List<Map<String, String>>> getGroups();

        List<Map<String, String>> getHistory();

        List<Map<String, String>> getSelected();
    }

    interface IPresenter extends BaseControl {
        void onGroupsSynced();

        void onPullRefresh();

        void onGroupRemoved(String groupId, String type);

        @Override
        void onDestroy();

        /**
         * The two positions index first into the groups and then into that group's member list, as
         * in onDataLoaded's members; a tap at (1, 2) is the third member of the second group.
         */
        void onMemberClick(int groupPosition, int childPosition);

        void onGroupAdded(Map<String, String> group);

        void onGroupEdited(Map<String, String> group);

        void onActivityResult(int requestCode, Intent data);
    }

    interface IView {
        void stopRefreshing();

        /**
         * groups is declared non-null, so pass an empty list rather than null when nothing came
         * back; members holds each group's members at the group's index.
         */
        void onDataLoaded(@NonNull List<Map<String, String>> groups, List<List<Map<String, String>>> members);
    }
}
