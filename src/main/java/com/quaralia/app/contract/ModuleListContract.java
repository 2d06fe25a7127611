package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.List;
import java.util.Map;

/**
 * Groups loading modules as beans and as string maps.
 */
public interface ModuleListContract {

    interface DataSource {
        List<ModuleBean> getModules();

        int getCount();

        List<Map<String, String>> getMaps();

        /**
         * The count arrives via a callback typed Integer; types is passed through to the
         * implementation.
         */
        void loadModules(Context context, String keyword, ResponseCallback<Integer> countCallback, int types);
    }

    interface IPresenter extends BaseControl {
        void showLoading();

        void showError(String msg);
    }

    interface IView {
        void onModulesLoaded(List<ModuleBean> data);

        void onMapsLoaded(List<Map<String, String>> data);

        /**
         * Errors are reported as a message string.
         */
        void onError(String msg);
    }
}
