package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

/**
 * Groups tab loading, selection, titles and badges.
 */
public interface TabContract {

    interface DataSource {
        List<Map<String, Object>> getItems();

        int getType();

        boolean hasMore();

        String getTypeId();

        void clear();

        void setPageIndex(int index);

        void setTypeId(String typeId);

        /**
         * loadPage loads the page at the page index; deleteMessage and markRead act on the row at
         * index.
         */
        void loadPage(ResponseCallback callback);

        void deleteMessage(int index, ResponseCallback callback);

        void markRead(int index, ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        void openMessage(int index);

        void refresh();

        void loadMore();

        void hideLoading();

        /**
         * Rows are addressed by their position in the list.
         */
        void deleteMessage(int index);

        void showBadge(int index);

        boolean isEnabled();

        void onShow();

        void onHide();
    }

    interface IView {
        /**
         * init marks the first load; success says whether it worked; index is the row that changed,
         * or -1.
         */
        void onMessagesLoaded(boolean init, boolean success, List<Map<String, Object>> items, int index);
    }
}
