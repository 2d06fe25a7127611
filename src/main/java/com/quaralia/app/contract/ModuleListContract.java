/*
 * Declares a module list's roles: a data source of modules, a tag and contacts plus a keyword
 * search, a presenter that shows loading or an error message, and a view fed modules, map rows or
 * an error.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

public interface ModuleListContract {

    interface DataSource {
        List<ModuleBean> getModules();

        int getTag();

        List<Map<String, String>> getContacts();

        /**
         * The callback hears requestId back, so the caller can match a reply to its request.
         */
        void search(Context context, String keyword, ResponseCallback<Integer> callback, int requestId);
    }

    interface IPresenter extends BaseControl {
        void showLoading();

        void showError(String msg);
    }

    interface IView {
        void onModulesLoaded(List<ModuleBean> data);

        /**
         * Takes rows of the same string-map type that getContacts returns.
         */
        void onMapsLoaded(List<Map<String, String>> data);

        void onError(String msg);
    }
}
