package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

/**
 * Groups session setup and login state; init should run before login.
 */
public interface SessionContract {

    interface DataSource {
        void init(Context context);

        void login(Context context, ResponseCallback callback);

        boolean isLoggedIn();

        String getToken();
    }

    interface IPresenter extends BaseControl {
        void showLoading();
    }

    interface IView {
        void onLoggedIn();

        void onError(String msg);

        void onDone();

        /**
         * Delivers a single string, named orderNo here, to the caller.
         */
        void onMessage(String orderNo);
    }
}
