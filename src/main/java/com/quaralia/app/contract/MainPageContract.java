package com.quaralia.app.contract;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;

/**
 * Groups loading, reloading, syncing and saving of the main page list.
 */
public interface MainPageContract {

    interface DataSource {
        List<MainPageBean> getPages();

        int getCount();

        boolean isEmpty();

        /**
         * isLoaded and isEmpty differ: a loaded source can still hold no pages.
         */
        boolean isLoaded();

        void loadPages(Context context, ResponseCallback callback);

        void reloadPages(Context context, ResponseCallback callback);

        void syncPages(Context context, ResponseCallback callback);

        /**
         * limit bounds how many of the given pages are saved.
         */
        void savePages(List<MainPageBean> arg, int limit);
    }



    interface IPresenter extends BaseControl {
        MainPageBean getPage(int index);

        /**
         * index selects which page is shown first.
         */
        void showPages(List<MainPageBean> pages, int index);

        void showLoading();

        void hideLoading();
    }

    interface IView {
        void onPagesReady(List<MainPageBean> pages, int count);

        /**
         * Reports a ready fragment together with an associated object.
         */
        void onFragmentReady(Fragment fragment, Object object);
    }
}
