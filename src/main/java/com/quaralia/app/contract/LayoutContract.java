package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

/**
 * Groups supplying layout data and drawing it.
 */
public interface LayoutContract {

    interface DataSource {

        String getTitle();

        /**
         * Each layout is a list of rows, each row a list of string maps.
         */
        List<List<Map<String, String>>> getLayouts();
    }

    interface IPresenter extends BaseControl {


        /**
         * Draws the content into the given container.
         */
        void showLayout(LinearLayout container, List<List<Map<String, String>>> content);

        void hideLoading();
    }

    interface IView {

        void onLayoutLoaded(List<List<Map<String, String>>> arg);
    }
}
