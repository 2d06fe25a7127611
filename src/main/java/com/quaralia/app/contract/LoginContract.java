/*
 * Declares a data source holding a key and its text with a save that reports through
 * ResponseCallback, a presenter that shows a message and hides loading, and a view given an
 * account and password.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

/**
 * Groups editing one personal field.
 */
public interface LoginContract {

    interface DataSource {
        String getKey();

        String getText();

        /**
         * Saves value as the field's new value.
         */
        void save(Context context, String value, ResponseCallback callback);
    }

    interface IPresenter extends BaseControl {
        void showMessage(String msg);

        void hideLoading();
    }

    interface IView {

        void onLoginResult(String account, String pwd);
    }
}
