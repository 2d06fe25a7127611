package com.quaralia.app.contract;

import android.content.Context;

import com.google.gson.JsonObject;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BaseControl;

import java.util.Map;

/**
 * Groups share actions for links, text, images and parameterised shares.
 */
public interface ShareContract {

    interface DataSource {
        String getShareInfo();

        void resetShare();

        /**
         * Results for link, text and parameter shares arrive as Gson JsonObject; image shares use
         * an untyped callback.
         */
        void shareLink(Context context, ResponseCallback<JsonObject> callback);

        void shareText(Context context, String type, String content, ResponseCallback<JsonObject> callback);

        void shareImage(Context context, String type, String url, String data, ResponseCallback callback);

        void shareWithParams(Context context, String type, String url, Map<String, String> params, ResponseCallback<JsonObject> callback);

        /**
         * Cancelling is reported through IView.onCancel rather than onError.
         */
        void cancelShare();
    }

    interface IPresenter extends BaseControl {
        boolean isSupported();

        void showLoading();

        void hideLoading();

        void showShare(String url, String type, Map<String, String> params);
    }

    interface IView {
        void onLoginSuccess();

        void onSuccess(String data);

        void onFinish();

        void onError(String msg);

        void onCancel();
    }
}
