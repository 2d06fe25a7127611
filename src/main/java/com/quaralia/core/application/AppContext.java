/*
 * Sets up process-wide services at start: the image loader, the browser SDK pre-init, the
 * first-launch flag and the plugin providers. As an activity lifecycle listener, it keeps the most
 * recently created or resumed activity and drops it when that activity is destroyed. logout ends
 * the server, push and local session, then restarts at the login screen.
 */
package com.quaralia.core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaralia.core.storage.CacheStorage;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.app.plugin.AppPluginRegistry;
import com.quaralia.contact.plugin.ContactPluginRegistry;
import com.quaralia.ejs.plugin.OpenPagePlugin;
import com.quaralia.message.plugin.MessagePluginRegistry;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.sm.plugin.SmPlugin;
import com.quaralia.sso.plugin.SsoPluginRegistry;
import com.quaralia.sso.token.TokenManager;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Application: holds the process-wide context and tracks the activity on top.
 */
public class AppContext extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String KEY_FIRST = "key_isFirst";
    /**
     * The login screen is started by class name through setClassName, so this class needs no
     * compile-time reference to it.
     */
    private static final String LOGIN_ACTIVITY = "com.quaralia.app.project.LoginActivity";

    private static AppContext instance;

    private Activity currentActivity;
    private boolean firstLaunch;

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that the static getContext already answers during the rest of onCreate.
        instance = this;
        registerActivityLifecycleCallbacks(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        QbSdk.preInit(this);
        // The key is read before it is written. It is empty only before the first run ever, so
        // firstLaunch is true only in that first process.
        firstLaunch = TextUtils.isEmpty(CacheStorage.get(KEY_FIRST));
        CacheStorage.put(KEY_FIRST, "1");
        registerProviders();
    }

    /**
     * Registers every module's provider with the plugin client, under "module.provider".
     */
    private void registerProviders() {
        PluginClient client = PluginClient.getInstance();
        // The first argument is the module part of provider names: "contact" serves
        // "contact.provider.localOperation".
        client.register("sm", new SmPlugin());
        client.register("sso", new SsoPluginRegistry());
        client.register("contact", new ContactPluginRegistry());
        client.register("ejs", new OpenPagePlugin());
        client.register("message", new MessagePluginRegistry());
        client.register("workplatform", new AppPluginRegistry());
    }

    /**
     * True during the first run of the app on this device.
     */
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Ends the session on the server, the user's message push and the local session (token, user
     * data, logged-in flag), and shows the login screen in a new task.
     */
    public void logout(Context context) {
        TokenManager.getInstance().requestLogout(context, null);
        Map<String, String> params = new HashMap<>();
        params.put("method", "unRegisterMqttPush");
        // These server calls are made before clearSession, while the token is still present. The
        // push unregister passes no callback, so its outcome is not awaited.
        PluginClient.getInstance().invoke(context, "message.provider.serverOperation", params, null);
        AccountManager.getInstance().clearSession();
        AccountManager.getInstance().clearLocalData();
        Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
        // NEW_TASK allows starting from a non-activity context. CLEAR_TASK removes the old back
        // stack, so Back cannot return into the logged-out screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Ends the session from the given activity, as after an expired login.
     */
    public void reLogin(Activity activity) {
        logout(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on both create and resume, so the field follows whichever activity came up last.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity is cleared, so destroying a background activity keeps the
        // current one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
