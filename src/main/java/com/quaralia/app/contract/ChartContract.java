package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

/**
 * Groups supplying chart data and drawing it into a container.
 */
public interface ChartContract {

    interface DataSource {
        List<List<Map<String, String>>> getData();
    }

    interface IPresenter extends BaseControl {
        /**
         * Content is a list of rows, each a list of string maps, drawn into the given container.
         */
        void showChart(LinearLayout container, List<List<Map<String, String>>> content);

    }

    interface IView {

        void onDataLoaded(List<List<Map<String, String>>> arg);

        /**
         * Reports a selection as three raw strings.
         */
        void onItemSelected(String arg1, String arg2, String arg3);
    }
}
