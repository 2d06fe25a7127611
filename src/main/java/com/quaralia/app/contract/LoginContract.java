package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

/**
 * Groups account login roles.
 */
public interface LoginContract {

    interface DataSource {
        String getAccount();

        String getPassword();

        /**
         * The extra string is passed through to the login implementation.
         */
        void login(Context context, String msg, ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        void showMessage(String msg);

        void hideLoading();
    }

    interface IView {

        /**
         * Reports the account and password used for the attempt.
         */
        void onLoginResult(String account, String pwd);
    }
}
