/*
 * Declares the search page's roles: a data source of items and a selection that loads everything
 * or one page and submits an item, a presenter that shows a page, loading, a detail or an empty
 * state, and a view fed both lists, one list or appended items.
 */
package com.quaralia.app.contract;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

public interface SearchContract {

    interface DataSource {
        List<Map<String, String>> getItems();

        List<Map<String, String>> getSelected();

        void loadAll(ResponseCallback callback);

        void loadPage(int types, ResponseCallback callback);

        /**
         * Unlike the two loads, this callback is typed to Gson's JsonObject, so the reply arrives
         * as parsed JSON.
         */
        void submitItem(int v, Map<String, String> params, ResponseCallback<JsonObject> callback);
    }

    interface IPresenter extends BaseControl {
        void showPage(int index);

        void showLoading();

        void hideLoading();

        void openDetail(Map<String, String> item);

        void showEmpty();
    }

    interface IView {
        void onListsLoaded(@NonNull List<Map<String, String>> history, @NonNull List<Map<String, String>> result);

        void onListLoaded(@NonNull List<Map<String, String>> result);

        void onRefresh();

        void onItemsAppended(List<Map<String, String>> result);
    }
}
