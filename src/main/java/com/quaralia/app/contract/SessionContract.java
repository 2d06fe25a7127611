package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

/**
 * Groups the splash's roles: the init request and the session state; init should run before
 * requestInit.
 */
public interface SessionContract {

    interface DataSource {
        void init(Context context);

        void requestInit(Context context, ResponseCallback callback);

        boolean isLoggedIn();

        String getJumpUrl();
    }

    interface IPresenter extends BaseControl {
        @Override
        void onDestroy();
    }

    interface IView {
        void onLoggedIn();

        void onError(String msg);

        void onLoginNeeded();

        /**
         * The init reply's jump url, which the view opens.
         */
        void onJumpUrl(String url);
    }
}
