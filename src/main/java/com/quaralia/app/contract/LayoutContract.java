package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

/**
 * Groups the settings menu: its groups of items, drawn into a container.
 */
public interface LayoutContract {

    interface DataSource {

        String getImModule();

        /**
         * Each group is a list of items, each item a string map.
         */
        List<List<Map<String, String>>> getMenuGroups();
    }

    interface IPresenter extends BaseControl {


        /**
         * Draws the content into the given container.
         */
        void showMenu(LinearLayout container, List<List<Map<String, String>>> content);

        void hideLoading();
    }

    interface IView {

        void onMenuLoaded(List<List<Map<String, String>>> groups);
    }
}
