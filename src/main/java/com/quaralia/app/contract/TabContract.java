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

        int getTabCount();

        boolean isEnabled();

        String getTitle();

        void clear();

        void setTab(int index);

        void setTitle(String title);

        /**
         * loadTabs fetches all tabs; loadTab fetches one; loadPage pages within a tab.
         */
        void loadTabs(ResponseCallback callback);

        void loadTab(int index, ResponseCallback callback);

        void loadPage(int index, ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        void selectTab(int index);

        void refresh();

        void showLoading();

        void hideLoading();

        /**
         * Badges are addressed by tab index.
         */
        void hideBadge(int index);

        void showBadge(int index);

        boolean isEnabled();

        void onShow();

        void onHide();
    }

    interface IView {
        /**
         * init marks the first load; success says whether it worked; index is the tab to select.
         */
        void onTabsLoaded(boolean init, boolean success, List<Map<String, Object>> error, int index);
    }
}
