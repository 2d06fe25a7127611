package com.quaralia.app.contract;

import android.widget.LinearLayout;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.Map;

/**
 * Groups the personal photo upload on top of BaseContract's data source.
 */
public interface ModuleSearchContract {

    /**
     * Extends the shared BaseContract source and adds only the photo upload.
     */
    interface ModuleDataSource extends BaseContract.DataSource {
        void uploadPhoto(String path, ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        /**
         * Results are written into the given container.
         */
        void showResult(LinearLayout container, String keyword, String value);

        void showLoading();

        void hideLoading();

        void showMessage(String arg);

        void showItem(LinearLayout container, Map<String, String> arg);
    }

    interface IView {
        void onItemSelected(Map<String, String> arg);

        void onItemChanged(Map<String, String> arg, String tag);

        /**
         * Echoes the keyword with a tag and message so stale results can be told apart.
         */
        void onSearchResult(String keyword, String tag, String message);
    }
}
