/*
 * Holds the home screen's page list and selected index, and runs three startup calls: a user
 * check, an SSO token refresh and an IM login. The constructor reads the fromLogin extra. It takes
 * the IM module from the first enabled plugin among "qim", "fastmsg" and "ccim", and sets the SSO
 * module only if "sso" is enabled. checkUser builds its user request once and clones it for later
 * runs. refreshToken and loginIm hand the caller's callback straight to the chosen module through
 * PluginClient.
 */
package com.quaralia.app.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.app.api.RequestFactory;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.plugin.client.PluginClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HomePresenter implements MainPageContract.DataSource {
    private List<MainPageBean> mainPages;
    private int pageIndex;
    private boolean fromLogin;
    private boolean firstCheck;
    private String imModule;
    private String ssoModule;
    /**
     * Built on the first checkUser call and kept for every later call.
     */
    private Call<ResponseBody> pendingRequest;

    public HomePresenter(Intent intent) {
        fromLogin = false;
        firstCheck = true;
        pageIndex = 0;
        if (intent != null && intent.hasExtra("fromLogin")) {
            // Only the int extra 1 means the screen was reached from login. A missing extra, or
            // any other value, leaves this false.
            fromLogin = 1 == intent.getIntExtra("fromLogin", 0);
        }
        if (AccountManager.getInstance().isPluginEnabled("qim")) {
            imModule = "qim";
        } else if (AccountManager.getInstance().isPluginEnabled("fastmsg")) {
            imModule = "fastmsg";
        } else if (AccountManager.getInstance().isPluginEnabled("ccim")) {
            imModule = "ccim";
        }
        if (AccountManager.getInstance().isPluginEnabled("sso")) {
            ssoModule = "sso";
        }
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public List<MainPageBean> getPages() {
        return mainPages;
    }

    @Override
    public void savePages(List<MainPageBean> pages, int pageIndex) {
        // The list reference is stored as given, and getPages returns that same list.
        mainPages = pages;
        this.pageIndex = pageIndex;
    }

    @Override
    public boolean isLoaded() {
        // Returns true only on the first call for each instance and false on every call after
        // that.
        if (firstCheck) {
            firstCheck = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isFromLogin() {
        return fromLogin;
    }

    @Override
    public void checkUser(Context context, final ResponseCallback callback) {
        if(pendingRequest == null) {
            JSONObject userInfo = AccountManager.getInstance().getUserInfo();
            // The login id, user guid and display name come from the stored user info. optString
            // gives "" for a missing key.
            pendingRequest = RequestFactory.createUserRequest(userInfo.optString("loginid"), userInfo.optString("userguid"), userInfo.optString("displayname"));
        }
        // If no request could be built, the callback still receives onResponse(null). This path
        // does not check callback for null.
        if(pendingRequest == null) {
            callback.onResponse(null);
            return;
        }

        // A Retrofit Call can run only once, so a Call that has already run is cloned before each
        // new check.
        if(pendingRequest.isExecuted()) {
            pendingRequest = pendingRequest.clone();
        }

        //获取用户信息
        SimpleRequest request = new SimpleRequest(context, pendingRequest, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (callback != null) {
                    // A null reply or one without code and desc counts as code 0. The platform
                    // version falls back to "0" when it is missing or not a primitive, and it is
                    // stored in both AccountManager and the cache.
                    int code = response != null && response.has("code") ? response.get("code").getAsInt() : 0;
                    String error = response != null && response.has("desc") ? response.get("desc").getAsString() : "";
                    String platformVersion = "0";
                    if (response != null && response.has("version") && response.get("version") instanceof JsonPrimitive) {
                        platformVersion = response.get("version").getAsString();
                    }
                    AccountManager.getInstance().setPlatformVersion(platformVersion);
                    CacheStorage.put("key_PlatformVersion", platformVersion);
                    // Codes 1001, 1002 and 1003 go to onFailure along with the parsed body. Every
                    // other code, including the default 0, goes to onResponse.
                    if (code == 1001 || code == 1002 || code == 1003) {
                        callback.onFailure(code, error, response);
                    } else {
                        callback.onResponse(response);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                if (callback != null) {
                    // A transport failure is passed on as onResponse(errorData), so callers must
                    // handle a null or error body on the success path.
                    callback.onResponse(errorData);
                }
            }
        });
        // Automatic token refresh is turned off for this request. Token refresh is done separately
        // through refreshToken.
        request.setAutoRefreshToken(false);
        request.call();

    }

    @Override
    public void refreshToken(Context context, final ResponseCallback callback) {
        if (TextUtils.isEmpty(ssoModule)) {
            if (callback != null) {
                callback.onResponse(null);
            }
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("method", "refreshToken");
            // Asks the SSO module's provider to run refreshToken, and the module reports the
            // result to the caller's callback.
            PluginClient.getInstance().invoke(context, ssoModule, "provider", "serverOperation", param, callback);
        }
    }

    @Override
    public void loginIm(Context context, ResponseCallback callback) {
        // Without an IM module the callback gets onResponse(null), as in refreshToken.
        if (!TextUtils.isEmpty(imModule)) {
            Map<String, String> param = new HashMap<>();
            param.put("method", "login");
            PluginClient.getInstance().invoke(context, imModule, "provider", "serverOperation", param, callback);
        } else if (callback != null) {
            callback.onResponse(null);
        }
    }
}
