/*
 * Prepares the app's start-up state: it sends an init request whose reply is written into
 * CacheStorage, and it resets the stored account when the cached platform address and app key both
 * differ from the account's. The cached platform address, app key and jump URL are held in fields.
 * loadConfig re-reads the jump URL from the cache after each change, so getJumpUrl reflects the
 * latest stored value. The init request is created once, registered with the page control, and
 * cloned whenever it has already run.
 */
package com.quaralia.app.data;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.api.RequestFactory;
import com.quaralia.app.contract.SessionContract;
import com.quaralia.app.manager.AppManager;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import okhttp3.ResponseBody;

public class InitPresenter implements SessionContract.DataSource {
    private Call<ResponseBody> initRequest;
    private String platformUrl, appKey, jumpUrl;
    private boolean isFirstRun;

    public InitPresenter(PageControl control) {
        platformUrl = CacheStorage.get("key_PlatformURL");
        appKey = CacheStorage.get("key_AppKey");
        initRequest = RequestFactory.createInitRequest();
        control.addCall(initRequest);
        loadConfig();
    }

    @Override
    public boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    @Override
    public String getJumpUrl() {
        return jumpUrl;
    }

    @Override
    public void init(Context context) {
        String appCode = CacheStorage.getAppCode();
        // The request goes out whenever an app code is cached; a successful reply clears the whole
        // cache, and a failure is ignored.
        if (!TextUtils.isEmpty(appCode) && !"release".equals("debug")) {
            Call<ResponseBody> pendingRequest = RequestFactory.createAppRequest(appCode);
            SimpleRequest request = new SimpleRequest(context, pendingRequest, new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    CacheStorage.clear();
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {

                }
            });
            request.call();
        }
    }

    @Override
    public void requestInit(Context context, final ResponseCallback callback) {
        // reset the cached account data when the platform address and app key have changed
        if (!TextUtils.isEmpty(platformUrl) && !platformUrl.equals(AccountManager.getInstance().getPlatformUrl())) {
            // The reset needs both a non-empty cached address that differs from the account's and
            // a non-empty cached key that differs from the account's; a change in only one leaves
            // the account as it is.
            if (!TextUtils.isEmpty(appKey) && !appKey.equals(AccountManager.getInstance().getAppKey())) {
                AppManager appManager = AppManager.getInstance();
                if (appManager != null) {
                    appManager.release();
                }

                AccountManager.getInstance().clearSession();
                AccountManager.getInstance().clearLocalData();
                AccountManager.getInstance().setToken(null);
                AccountManager.getInstance().setPlatformUrl("");
                AccountManager.getInstance().setLoggedIn(false);
                loadConfig();
            }
        }
        if (initRequest == null) {
            callback.onFailure(-1, null, null);
            return;
        }
        // A Retrofit call can be executed only once, so a call that already ran is cloned into a
        // fresh one, which lets requestInit be called again.
        if (initRequest.isExecuted()) {
            initRequest = initRequest.clone();
        }
        final SimpleRequest request = new SimpleRequest(context, initRequest, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // A null result carries nothing to store: the caller is answered as for any success.
                if (result == null) {
                    callback.onResponse(null);
                    return;
                }
                if (result.has("commonparams")) {
                    // Each common parameter is stored under its own key as a string, and
                    // loadCommonParams runs only after all of them are stored.
                    Set<Map.Entry<String, JsonElement>> entrySet = result.get("commonparams").getAsJsonObject().entrySet();
                    for (Map.Entry<String, JsonElement> item : entrySet) {
                        String key = item.getKey();
                        String value = item.getValue().getAsString();
                        // A non-empty app-init-jump-url also triggers AppManager.openJumpUrl,
                        // which is called before that value is put in the cache in this same loop
                        // step.
                        if (TextUtils.equals("app-init-jump-url", key) && !TextUtils.isEmpty(value)) {
                            AppManager.openJumpUrl();
                        }
                        CacheStorage.put(key, value);
                    }
                    AccountManager.getInstance().loadCommonParams();
                }
                if (result.has("entermenuparams")) {
                    CacheStorage.put("entermenuparams", result.get("entermenuparams").toString());
                }
                // The address and key the account now holds are cached, so the next requestInit
                // compares against them.
                platformUrl = AccountManager.getInstance().getPlatformUrl();
                appKey = AccountManager.getInstance().getAppKey();
                CacheStorage.put("key_PlatformURL", platformUrl);
                CacheStorage.put("key_AppKey", appKey);

                loadConfig();
                callback.onResponse(null);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject error) {
                callback.onFailure(errorCode, errorDesc, error);
            }
        });
        request.call();
    }

    public void loadConfig() {
        jumpUrl = CacheStorage.get("app-init-jump-url");
        isFirstRun = TextUtils.isEmpty(CacheStorage.get("key_isFirst"));
    }
}
