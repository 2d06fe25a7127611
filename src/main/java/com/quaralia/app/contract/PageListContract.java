package com.quaralia.app.contract;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

/**
 * Groups the data source, view and callback roles of the paged list screen.
 */
public interface PageListContract {

    interface DataSource {
        String getTitle();

        List<Map<String, String>> getItems();

        /**
         * loadMore distinguishes appending the next page from a fresh first load.
         */
        void fetchItems(boolean loadMore, ResponseCallback callback);

        List<List<Map<String, String>>> getGroups();

        List<Map<String, String>> getHistory();

        List<Map<String, String>> getSelected();
    }

    interface IPresenter extends BaseControl {
        void showLoading();

        void hideLoading();

        void showMessage(String msg1, String msg2);

        void refresh();

        void onPageChanged(int page, int total);

        void openItem(Map<String, String> item);

        void editItem(Map<String, String> item);

        void onActivityResult(int requestCode, Intent data);
    }

    interface IView {
        void stopRefreshing();

        /**
         * data is declared non-null, so pass an empty list rather than null when nothing came
         * back.
         */
        void onDataLoaded(@NonNull List<Map<String, String>> data, List<List<Map<String, String>>> err);
    }
}
