package com.quaralia.app.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.Map;

/**
 * Groups the login's roles: the platform's account check, the SSO token, the user's info and the
 * IM login.
 */
public interface ShareContract {

    interface DataSource {
        String getLoginId();

        void clearSession();

        /**
         * The user's info, the IM login and the token arrive as Gson JsonObject; the account check
         * uses an untyped callback.
         */
        void loadUserInfo(Context context, ResponseCallback<JsonObject> callback);

        void loginIm(Context context, String username, String password, ResponseCallback<JsonObject> callback);

        void checkAccount(Context context, String username, String password, String type, ResponseCallback callback);

        void requestToken(Context context, String username, String password, Map<String, String> params, ResponseCallback<JsonObject> callback);

        /**
         * Forgets the token, the user's data and the remembered login id.
         */
        void clearLoginData();
    }

    interface IPresenter extends BaseControl {
        boolean isLoggingIn();

        void onInputCleared();

        @Override
        void onDestroy();

        void login(String loginid, String pwd, Map<String, String> params);
    }

    interface IView {
        void onLoginSuccess();

        void showLoginId(String loginId);

        void onAccountLocked();

        void onError(String msg);

        void onDeviceCheck();
    }
}
