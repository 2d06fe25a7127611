/*
 * Serves the "runtime" bridge handlers that a web page calls. Each handler receives a host, the
 * WebView, a JSON argument object and a Callback. Inputs are read with opt getters, so a missing
 * key becomes an empty string or a default rather than an error. Each handler finishes with
 * applySuccess, with or without a result map, or with applyFail and a message. Most handlers
 * answer on the calling thread. Location lookup, cache clearing and log writing start a new Thread
 * and report from there. The class keeps no state besides its registration name; account data,
 * resources and contexts come from the host and the AccountManager singleton.
 */
package com.quaralia.ejs.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.HttpUtil;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.common.DateUtil;
import com.quaralia.core.util.common.AppPaths;
import com.quaralia.core.util.file.ImageUtil;
import com.quaralia.core.util.gis.CoordinateConverter;
import com.quaralia.core.util.gis.MyLatLngPoint;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageHost;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeApi implements IBridgeImpl {
    /**
     * Public, static and not final, so any code that reaches it can reassign the "runtime" value.
     */
    public static String RegisterName = "runtime";

    /**
     * Returns {"appKey": ...} from the AccountManager singleton only when the auth bridge reports
     * that auth is not enabled for this page's bean. When it is enabled, the call fails with a
     * fixed message and nothing is returned.
     */
    public static void getAppKey(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        if (host.getController().getAuthBridge().isAuthEnable(host.getBean())) {
            callback.applyFail("API无法调用");
        } else {
            Map<String, Object> rtmap = new HashMap<>();
            rtmap.put("appKey", AccountManager.getInstance().getAppKey());
            callback.applySuccess(rtmap);
        }
    }

    /**
     * Uses the same auth gate as getAppKey, returning {"platformUrl": ...} only when the auth
     * bridge reports auth as not enabled.
     */
    public static void getPlatformUrl(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        if (host.getController().getAuthBridge().isAuthEnable(host.getBean())) {
            callback.applyFail("API无法调用");
        } else {
            Map<String, Object> rtmap = new HashMap<>();
            rtmap.put("platformUrl", AccountManager.getInstance().getPlatformUrl());
            callback.applySuccess(rtmap);
        }
    }

    public static void launchApp(final EJSPageHost host, final WebView webView, JSONObject data, final Callback callback) {
        String packageName = data.optString("packageName");
        String className = data.optString("className");
        String actionName = data.optString("actionName");
        String scheme = data.optString("scheme");
        String appData = data.optString("data");

        Intent intent = null;
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // A null result from the launch-intent lookup falls through to the request-error
                // failure below.
                intent = AppUtil.getLaunchIntent(host.getPageControl().getActivity(), packageName, className);
            } else if (!TextUtils.isEmpty(actionName)) {
                intent = new Intent(actionName);
            } else if (!TextUtils.isEmpty(scheme)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://"));
            }
            // The intent stays null when packageName, actionName and scheme are all empty, or when
            // the package lookup returned null; both cases fail with the request-error string.
            if (intent != null) {
                if (!TextUtils.isEmpty(appData)) {
                    intent.putExtra("data", appData);
                }
                host.getPageControl().getActivity().startActivity(intent);
                callback.applySuccess();
            } else {
                callback.applyFail(host.getPageControl().getContext().getString(R.string.status_request_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail(e.getMessage());
        }
    }

    /**
     * Reports the host application's version name, as resolved by AppUtil for the current
     * activity, under "version".
     */
    public static void getAppVersion(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        Map<String, Object> rtmap = new HashMap<>();
        rtmap.put("version", AppUtil.getVersionName(host.getPageControl().getActivity()));
        callback.applySuccess(rtmap);
    }

    public static void getEjsVersion(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        Map<String, Object> rtmap = new HashMap<>();
        // A fixed literal, not read from any build configuration, so it changes only when this
        // line is edited.
        rtmap.put("version", "3.2.9.b");
        callback.applySuccess(rtmap);
    }

    /**
     * Reads the static field VERSION_NAME from a BuildConfig class by reflection. pluginName takes
     * precedence and gets the "com.quaralia." prefix, so "scan" looks up
     * "com.quaralia.scan.BuildConfig". packageName is used exactly as given. If both keys are
     * empty or the lookup yields null, "version" is the empty string, and the call still succeeds.
     */
    public static void getPluginVersion(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        String pluginName = data.optString("pluginName");
        String packageName = data.optString("packageName");
        String versionName = "";
        if (!TextUtils.isEmpty(pluginName)) {
            // The cast assumes the reflected field holds a String; any other type would throw
            // ClassCastException.
            versionName = (String) ReflectUtil.getField("com.quaralia." + pluginName + ".BuildConfig", "VERSION_NAME");
        } else if (!TextUtils.isEmpty(packageName)) {
            versionName = (String) ReflectUtil.getField(packageName + ".BuildConfig", "VERSION_NAME");
        }
        Map<String, Object> rtmap = new HashMap<>();
        rtmap.put("version", versionName == null ? "" : versionName);
        callback.applySuccess(rtmap);
    }

    public static void checkUpdate(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        // Always fails with a fixed message; no update check is performed.
        callback.applyFail("V3.1.7开始不再提供");
    }

    /**
     * The whole lookup runs on a new thread because the optional detail step makes a blocking HTTP
     * GET. All results, success or failure, are delivered from that background thread.
     */
    @SuppressLint("MissingPermission")
    public static void getGeolocation(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        // Only the exact string "1" turns on the address detail; "true", "yes" or an absent key
        // all count as off.
        final boolean isShowDetail = "1".equals(data.optString("isShowDetail", "0"));
        // Defaults to 1. Any other value reports the provider's raw coordinates without
        // conversion.
        final int coordinate = data.optInt("coordinate", 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When location permission is missing, this asks for it and fails at once. It does
                // not wait for the user's answer, so the page must call again after permission is
                // granted.
                if (!PermissionUtil.hasPermission(host.getPageControl().getContext(), PermissionUtil.LOCATION_PERMISSIONS)) {
                    PermissionUtil
                            .requestPermission(host.getPageControl().getActivity(), PermissionUtil.LOCATION_PERMISSIONS,
                                    PermissionUtil.LOCATION_REQUEST_CODE);
                    callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_no_permission));
                    return;
                }

                LocationManager manager = (LocationManager) host.getPageControl().getActivity()
                        .getSystemService(Context.LOCATION_SERVICE);
                if (manager == null) {
                    callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_location_fail));
                    return;
                }
                Criteria criteria = new Criteria();
                // Coarse accuracy, low power, no altitude or bearing, and cost allowed. Because
                // getBestProvider is called with enabledOnly set to true, it returns null when no
                // matching provider is switched on, and that case is reported as the GPS-not-open
                // message.
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(true);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                String provider = manager.getBestProvider(criteria, true);
                if (TextUtils.isEmpty(provider)) {
                    callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_gps_not_open));
                    return;
                }
                // A second, direct check on the two location permissions. It fails only when both
                // fine and coarse are denied, so coarse alone is enough.
                if (ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                    callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_no_permission));
                    return;
                }
                // Uses the provider's last cached fix and never requests a fresh one; a provider
                // with no fix yet gives null, which fails.
                Location location = manager.getLastKnownLocation(provider);
                if (location == null) {
                    callback.applyFail(host.getPageControl().getContext().getString(R.string.toast_location_fail));
                    return;
                }
                MyLatLngPoint myLatLngPoint = new MyLatLngPoint(location.getLatitude(),
                        location.getLongitude());
                // With coordinate 1, the point is passed through CoordinateConverter.convert
                // before its latitude and longitude are reported.
                if (coordinate == 1) {
                    myLatLngPoint = CoordinateConverter.convert(myLatLngPoint);
                }

                try {
                    // Builds the string in "lat,lng" order, for example "30.5,114.3", and uses it
                    // only to fill the URL resource. The result map carries latitude and longitude
                    // as separate numbers.
                    String latlng = myLatLngPoint.getLat() + "," + myLatLngPoint.getLng();
                    Map<String, Object> rtmap = new HashMap<>();
                    rtmap.put("longitude", myLatLngPoint.getLng());
                    rtmap.put("latitude", myLatLngPoint.getLat());
                    if (isShowDetail) {
                        // The detail step is best effort. A null response or a nonzero "status"
                        // leaves addressComponent out but still succeeds. Malformed JSON, or a
                        // missing "result" or "addressComponent" object, throws JSONException and
                        // turns the whole call into a failure.
                        String result = HttpUtil
                                .get(webView.getContext().getString(R.string.baidumap_url, latlng));
                        if (result != null) {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("status") == 0) {
                                rtmap.put("addressComponent", jsonObject.getJSONObject("result").getJSONObject("addressComponent"));
                            }
                        }
                    }
                    callback.applySuccess(rtmap);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.applyFail(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The three WebView clear calls run synchronously on the caller's thread. Deleting the cache
     * directory and the two database files happens on a new thread, and success is reported only
     * after those deletions return.
     */
    public static void clearCache(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each deletion's outcome is ignored, for example a database that does not exist,
                // so the call reports success regardless.
                ImageUtil.deleteFile(new File(host.getPageControl().getContext().getCacheDir().getAbsolutePath()));
                host.getPageControl().getContext().deleteDatabase("webview.db");
                host.getPageControl().getContext().deleteDatabase("webviewCache.db");
                callback.applySuccess();
            }
        }).start();
    }

    /**
     * A missing "text" key copies the empty string, because optString returns "" rather than null.
     */
    public static void clipboard(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        String text = data.optString("text");
        ClipboardUtil.copy(host.getPageControl().getContext(), text);
        callback.applySuccess();
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW for it. An empty or missing url fails
     * with the data-error string.
     */
    public static void openUrl(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        String url = data.optString("url");
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            host.getPageControl().getActivity().startActivity(intent);
            callback.applySuccess();
        } else {
            callback.applyFail(host.getPageControl().getContext().getString(R.string.status_data_error));
        }
    }

    /**
     * An empty text fails at once, before any thread is started. Otherwise the text is written on
     * a background thread to a file under the app root path, and success is reported after the
     * write returns.
     */
    public static void log(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        final String text = data.optString("text");
        if (TextUtils.isEmpty(text)) {
            callback.applyFail(host.getPageControl().getContext().getString(R.string.status_request_error));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file name comes from the current date in yyyy-MM-dd form plus ".log", so
                    // every call on the same day targets the same file in the "ejs/" folder.
                    String day = DateUtil.format(new Date(), "yyyy-MM-dd") + ".log";
                    String path = AppPaths.getRootPath() + "ejs/" + day;
                    // The file is created first so that writeText has an existing path to write
                    // to.
                    ImageUtil.createFile(path);
                    ImageUtil.writeText(path, text);
                    callback.applySuccess();
                }
            }).start();
        }

    }

    /**
     * Writes at debug level under the tag "H5Log" on the calling thread. Unlike log, an empty text
     * still succeeds.
     */
    public static void logPanel(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        String text = data.optString("text");
        Log.d("H5Log",text);
        callback.applySuccess();
    }

    /**
     * Always succeeds; only the value differs. "isExist" is 1 when the package manager resolves
     * packageName and 0 on NameNotFoundException. The GET_UNINSTALLED_PACKAGES flag also matches
     * packages that were uninstalled but kept their data.
     */
    public static void isApplicationExist(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        Map<String, Object> rtmap = new HashMap<>();
        String packageName = data.optString("packageName");
        try {
            webView.getContext().getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            rtmap.put("isExist", 1);
        } catch (PackageManager.NameNotFoundException e) {
            rtmap.put("isExist", 0);
        }
        callback.applySuccess(rtmap);
    }

    /**
     * Starts the system settings screen using the WebView's context and reports success once
     * startActivity returns.
     */
    public static void openSetting(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        webView.getContext().startActivity(intent);
        callback.applySuccess();
    }
}
