package com.quaralia.app.contract;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

/**
 * Groups the searchable, pageable, selectable list with history and submission.
 */
public interface ListSelectContract {

    interface DataSource {
        List<Map<String, String>> getItems();

        List<Map<String, String>> getSelected();

        List<List<Map<String, String>>> getGroups();

        List<List<Map<String, String>>> getHistory();

        /**
         * Items are addressed by a String value rather than by list position.
         */
        void selectItem(String value, ResponseCallback callback);

        void deleteItem(String value, ResponseCallback callback);

        void updateItem(String value, String label, ResponseCallback callback);

        void search(String keyword, ResponseCallback callback);

        /**
         * Sets the keyword without searching; search both sets and queries.
         */
        void setKeyword(String keyword);

        void loadFirst(ResponseCallback callback);

        void loadMore(ResponseCallback callback);

        /**
         * Selections are sent as single strings, so list and options must already be encoded by
         * the caller.
         */
        void submit(String list, String options, ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        void setRange(int start, int end);

        void showLoading();

        void hideLoading();

        void scrollTo(int position, int count);

        void setItemChecked(int position, boolean selected);

        void onActivityResult(int requestCode, Intent data);
    }

    interface IView {
        void onStart();

        /**
         * Both arguments are non-null; use empty lists when there is nothing to show.
         */
        void onLoaded(@NonNull List<Map<String, String>> data, @NonNull List<List<Map<String, String>>> err);

        /**
         * pos and count describe the range to redraw, matching IPresenter.setRange and scrollTo.
         */
        void onRangeChanged(int pos, int count);

        void onAppended(@NonNull List<Map<String, String>> items, @NonNull List<List<Map<String, String>>> groups);
    }
}
