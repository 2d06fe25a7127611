/*
 * Collects device-level bridge calls: screen orientation and zoom controls, device and network
 * details, phone, SMS and sharing, sound, vibration, shake detection, permissions, and the
 * secure-window flag. Each call reads its options from the config JSON and mostly reaches the
 * activity through host.getPageControl(). Most answer the callback straight away. Some do not:
 * sendTo and requestPermissions work on a new thread, beep answers once its sound has loaded, and
 * closeInputKeyboard answers after a delay. shakeEnable and requestPermissions leave the callback
 * to be applied later, by a shake or through the stored port.
 */
package com.quaralia.ejs.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.WindowManager;

import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.sensor.OnShakeListener;
import com.quaralia.core.util.sensor.ShakeHelper;
import com.quaralia.ejs.R;
import com.quaralia.ejs.page.PageHandler;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageHost;
import com.quaralia.ui.component.phone.PhoneUtil;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceApi implements IBridgeImpl {
    public static String RegisterName = "device";


    public static void setOrientation(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        // Values are the ActivityInfo orientation constants from SCREEN_ORIENTATION_UNSPECIFIED
        // (-1) to SCREEN_ORIENTATION_LOCKED (14). Portrait is used when the key is absent, and
        // anything outside that range fails without touching the activity.
        int orientation = config.optInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (orientation < ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || orientation > ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
            callback.applyFail("orientation值超出范围，请设置-1到14");
            return;
        }
        host.getPageControl().getActivity().setRequestedOrientation(orientation);
        callback.applySuccess();
    }

    public static void setZoomControl(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        String isShow = config.optString("isShow");
        // Only the string "1" shows the zoom buttons; any other value, or a missing key, hides
        // them.
        webView.getSettings().setDisplayZoomControls("1".equals(isShow));
        callback.applySuccess();
    }

    public static void getDeviceId(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", com.quaralia.core.util.device.DeviceUtil.getDeviceId(host.getPageControl().getActivity()));
        callback.applySuccess(map);
    }

    public static void getMacAddress(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("macAddress", com.quaralia.core.util.device.DeviceUtil.getMacAddress());
        callback.applySuccess(map);
    }


    public static void getScreenInfo(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {

        Point point = com.quaralia.core.util.device.DeviceUtil.getScreenSize(host.getPageControl().getActivity());
        Map<String, Object> map = new HashMap<>();
        // Reported as x*y in pixels, for example "1080*1920".
        map.put("pixel", point.x + "*" + point.y);
        callback.applySuccess(map);
    }

    public static void getVendorInfo(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        // uaInfo becomes "android " followed by the manufacturer and the model, separated by a
        // space.
        String devName = Build.MANUFACTURER + " " + Build.MODEL;
        map.put("uaInfo", "android " + devName);
        Point point = com.quaralia.core.util.device.DeviceUtil.getScreenSize(host.getPageControl().getActivity());
        map.put("pixel", point.x + "*" + point.y);
        map.put("deviceId", com.quaralia.core.util.device.DeviceUtil.getDeviceId(host.getPageControl().getActivity()));
        map.put("netWorkType", com.quaralia.core.util.device.DeviceUtil.getNetworkType(host.getPageControl().getActivity()));
        callback.applySuccess(map);
    }

    public static void callPhone(EJSPageHost host, final WebView webView, JSONObject config, Callback callback) {
        String number = config.optString("phoneNum");
        PhoneUtil.callPhone(host.getPageControl().getActivity(), number);
        callback.applySuccess();
    }

    public static void sendMsg(EJSPageHost host, final WebView webView, JSONObject config, Callback callback) {
        String number = config.optString("phoneNum");
        String msg = config.optString("message");
        // The number and message are passed to DeviceUtil.sendSms as given, and missing keys
        // become empty strings.
        com.quaralia.core.util.device.DeviceUtil.sendSms(host.getPageControl().getActivity(), number, msg);
        callback.applySuccess();
    }


    public static void closeInputKeyboard(final EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        // The keyboard is hidden 200 ms later through the web view's message queue, and success is
        // reported only then.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.quaralia.core.util.device.DeviceUtil.hideSoftInput(host.getPageControl().getActivity());
                callback.applySuccess();
            }
        }, 200);
    }

    public static void isTablet(EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        boolean isTab = com.quaralia.core.util.device.DeviceUtil.isTablet(host.getPageControl().getActivity());
        Map<String, Object> map = new HashMap<>();
        // The flag is sent as 1 or 0 rather than as a boolean.
        map.put("isTablet", isTab ? 1 : 0);
        callback.applySuccess(map);
    }

    public static void sendTo(final EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        final String title = config.optString("title");
        final String url = config.optString("url");
        final String base64 = config.optString("imgBase64");
        String imgUrl = config.optString("imgURL");
        final String sdPath = config.optString("sdPath");

        // The share intent, including writing any decoded image file, is built on a new thread,
        // and the chooser is then started from the page's context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The title is the text by default, and it is replaced by title, a newline and the
                // url when a url is given.
                i.putExtra(Intent.EXTRA_TEXT, title);

                if (!TextUtils.isEmpty(url)) {
                    i.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
                }

                i.setType("text/plain");

                if (!TextUtils.isEmpty(base64)) {
                    // The image is written to the app image directory under a .jpg name built from
                    // the current time in yyyy-MM-ddHH:mm:ss form. Any failure while writing or
                    // converting it ends the call with a fail, and no chooser is shown.
                    try {
                        // 写入文件
                        String path = com.quaralia.core.util.common.AppPaths.getImageDirectory()
                                + com.quaralia.core.util.common.DateUtil.format(new Date(), "yyyy-MM-ddHH:mm:ss") + ".jpg";
                        com.quaralia.core.util.io.FileUtil.saveBase64AsFile(base64, path);

                        // 转化成uri
                        Uri uri = com.quaralia.core.util.io.FileUtil.getUriForFile(new File(path));
                        i.putExtra(Intent.EXTRA_STREAM, uri);
                        i.setType("image/*");
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.applyFail(e.toString());
                        return;
                    }

                }

                // A file given by sdPath replaces any image stream from imgBase64 but keeps the
                // MIME type set above, so with sdPath alone the type stays text/plain.
                if (!TextUtils.isEmpty(sdPath)) {
                    Uri uri = com.quaralia.core.util.io.FileUtil.getUriForFile(new File(sdPath));
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                }

                // Success is reported as soon as the chooser is launched, not after the user picks
                // a target.
                host.getPageControl().getContext().startActivity(Intent.createChooser(i, host.getPageControl().getContext().getString(R.string.send)));
                callback.applySuccess();
            }
        }).start();
    }

    public static void getNetWorkInfo(final EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("netWorkType", com.quaralia.core.util.device.DeviceUtil.getNetworkType(host.getPageControl().getActivity()));
        callback.applySuccess(parameters);
    }

    public static void beep(final EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        try {
            SoundPool pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0); //初始化
            // load() is asynchronous: the sound plays once it has loaded.
            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Plays the loaded sample at full left and right volume, priority 0, with no
                    // repeat and at normal speed, and only then reports success.
                    soundPool.play(sampleId, 1, 1, 0, 0, 1);
                    callback.applySuccess();
                }
            });
            pool.load(webView.getContext().getAssets().openFd("audio/NewMsg.mp3"), 1);
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail(e.toString());
        }

    }

    public static void vibrate(final EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        // The duration is in milliseconds, 200 by default, and success is reported even when no
        // vibrator service is available.
        long length = config.optLong("duration", 200);
        Vibrator vibrator = (Vibrator) host.getPageControl().getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(length);
        callback.applySuccess();
    }


    public static void shakeEnable(final EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        // ShakeHelper is a singleton, so a later shakeEnable replaces this listener. There is no
        // immediate reply; each detected shake applies success on this callback until shakeDisable
        // stops detection.
        ShakeHelper.getInstance().init(webView.getContext());
        ShakeHelper.getInstance().setOnShakeListener(new OnShakeListener() {
            @Override
            public void onShake() {
                callback.applySuccess();
            }
        });

        ShakeHelper.getInstance().start();
    }

    public static void shakeDisable(final EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        ShakeHelper.getInstance().stop();
        callback.applySuccess();
    }


    public static void checkPermissions(final EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        // A missing permissionsType becomes 0, and any IllegalArgumentException raised while
        // checking the type is returned as a fail instead of escaping.
        int permissionsType = config.optInt("permissionsType");
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("permissionGranted", PermissionUtil.hasPermission(
                    host.getPageControl().getContext(), permissionsType) ? 1 : 0);
            callback.applySuccess(map);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            callback.applyFail(e.toString());
        }
    }

    public static void requestPermissions(final EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        final int permissionsType = config.optInt("permissionsType");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The requested type and this callback's port are stored on the controller,
                    // keyed OnRequestPermissions, before the system request is made. This method
                    // sends no success of its own, so the reply depends on whatever later reads
                    // that stored port.
                    host.getController().setCurrentPermission(permissionsType);
                    host.getController().putPageResult("OnRequestPermissions", callback.getPort());
                    PermissionUtil.requestPermissionsByType(
                            host.getPageControl().getActivity(), permissionsType, PageHandler.REQUEST_CODE_PERMISSION);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    callback.applyFail(e.toString());
                }
            }
        }).start();
    }

    public static void goAppSetting(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        PermissionUtil.openAppSettings(host.getPageControl().getActivity());
        callback.applySuccess();
    }

    public static void isEnableShot(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        String isEnable = config.optString("isEnableShot");
        // Any value other than "1", including a missing key, sets FLAG_SECURE, which blocks
        // screenshots and keeps the window out of screen recording; "1" clears the flag.
        if (!TextUtils.equals(isEnable, "1")) {
            //禁止截屏
            host.getPageControl().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            host.getPageControl().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        callback.applySuccess();
    }

    public static void getDeviceInfo(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("deviceName", Build.MANUFACTURER);
        parameters.put("osType", "android");
        // Build.VERSION.SDK is the API level as a string, not the release name.
        parameters.put("osVersion", Build.VERSION.SDK);
        parameters.put("deviceID", com.quaralia.core.util.device.DeviceUtil.getDeviceId(host.getPageControl().getActivity()));
        callback.applySuccess(parameters);
    }

}
