/*
 * Declares the main screen's roles: a data source holding the pages, the starting index, login
 * checks and token or IM requests, a presenter that reads pages by index and shows them, and a
 * view told when pages are ready and given a badge for each fragment's tab.
 */
package com.quaralia.app.contract;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;

public interface MainPageContract {

    interface DataSource {
        List<MainPageBean> getPages();

        int getPageIndex();

        boolean isFromLogin();

        /**
         * True only on the first call.
         */
        boolean isLoaded();

        /**
         * Like refreshToken and loginIm below, this returns nothing; its outcome reaches the
         * caller only through the callback.
         */
        void checkUser(Context context, ResponseCallback callback);

        void refreshToken(Context context, ResponseCallback callback);

        void loginIm(Context context, ResponseCallback callback);

        /**
         * pageIndex is the page shown first.
         */
        void savePages(List<MainPageBean> pages, int pageIndex);
    }



    interface IPresenter extends BaseControl {
        MainPageBean getPage(int index);

        /**
         * Takes the same pair that savePages stores and onPagesReady receives: the page list and
         * the index of the one shown first.
         */
        void showPages(List<MainPageBean> pages, int index);

        void showLoading();

        void hideLoading();
    }

    interface IView {
        void onPagesReady(List<MainPageBean> pages, int pageIndex);

        /**
         * A tab's badge, for the tab of the given fragment.
         */
        void showBadge(Fragment fragment, Object badge);
    }
}
