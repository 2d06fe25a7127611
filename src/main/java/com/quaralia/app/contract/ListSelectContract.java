/*
 * Declares the group picker's roles: a data source of personal and public groups with nested
 * member lists, plus guid-based edits that report through ResponseCallback; a presenter that
 * tracks a visible range, scrolls and checks items; and a view that receives loaded data, appended
 * items and ranges to redraw.
 */
package com.quaralia.app.contract;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

public interface ListSelectContract {

    interface DataSource {
        List<Map<String, String>> getMyGroups();

        List<Map<String, String>> getPublicGroups();

        /**
         * One list of member maps per entry, which is why the type nests one level deeper than
         * getPublicGroups.
         */
        List<List<Map<String, String>>> getPublicGroupMembers();

        List<List<Map<String, String>>> getMyGroupMembers();

        /**
         * Groups and members are addressed by their guids rather than by list position.
         */
        void addMember(String objectGuid, ResponseCallback callback);

        void deleteGroup(String groupGuid, ResponseCallback callback);

        /**
         * Unlike addMember, this names its group explicitly, so it does not depend on
         * setCurrentGroup having been called first.
         */
        void removeMember(String groupGuid, String objectGuid, ResponseCallback callback);

        void addGroup(String groupName, ResponseCallback callback);

        /**
         * Sets the group that addMember adds to.
         */
        void setCurrentGroup(String groupGuid);

        /**
         * Like the edits above, this returns nothing; the loaded groups come back only through the
         * callback.
         */
        void loadMyGroups(ResponseCallback callback);

        void loadPublicGroups(ResponseCallback callback);

        void renameGroup(String groupGuid, String groupName, ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        /**
         * Takes a start and an end, while onRangeChanged takes a position and a count, so a caller
         * bridging the two must convert between them.
         */
        void setRange(int start, int end);

        void showLoading();

        void hideLoading();

        void scrollTo(int position, int count);

        void setItemChecked(int position, boolean selected);

        /**
         * There is no result code parameter, so an implementation can only tell results apart by
         * requestCode and the Intent's contents.
         */
        void onActivityResult(int requestCode, Intent data);
    }

    interface IView {
        void onStart();

        void onLoaded(@NonNull List<Map<String, String>> data, @NonNull List<List<Map<String, String>>> err);

        /**
         * pos and count describe the range to redraw, matching IPresenter.setRange and scrollTo.
         */
        void onRangeChanged(int pos, int count);

        void onAppended(@NonNull List<Map<String, String>> items, @NonNull List<List<Map<String, String>>> groups);
    }
}
