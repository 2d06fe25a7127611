package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

/**
 * Groups the profile menu: its groups of items, drawn into a container, and the user shown above.
 */
public interface ChartContract {

    interface DataSource {
        List<List<Map<String, String>>> getMenuGroups();
    }

    interface IPresenter extends BaseControl {
        /**
         * Content is a list of rows, each a list of string maps, drawn into the given container.
         */
        void showMenu(LinearLayout container, List<List<Map<String, String>>> content);

    }

    interface IView {

        void onMenuLoaded(List<List<Map<String, String>>> groups);

        /**
         * The user's name, department and id.
         */
        void showUser(String name, String ouname, String userId);
    }
}
