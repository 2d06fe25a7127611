/*
 * Handlers for the page bridge's utility calls: QR scanning, creation and decoding, video
 * playback, search, preview URLs, picking and previewing photos or videos, camera capture, text
 * encryption, plugin calls, and three file calls forwarded to IOApi. Each static method takes the
 * page host, web view, JSON parameters and callback, checks its parameters, then either answers
 * through the callback at once or launches another screen or request. Before some launches it
 * stores the callback's port on the page controller under a result key ("OnScanCode",
 * "OnChoosePic" or "OnPageResult").
 */
package com.quaralia.ejs.api;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.JsonArrayUtil;
import com.quaralia.core.util.common.MatisseImageEngine;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.StringUtil;
import com.quaralia.core.util.file.ImageUtil;
import com.quaralia.core.util.media.QRCodeUtil;
import com.quaralia.core.util.media.TakePhotoHelper;
import com.quaralia.core.util.security.SecurityParam;
import com.quaralia.core.util.security.SecurityUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.page.PageHandler;
import com.quaralia.ejs.view.EJSPageHost;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.tencent.smtt.sdk.WebView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilApi implements IBridgeImpl
{
    /**
     * Public and not final, so any code can reassign it.
     */
    public static String RegisterName = "util";

    /**
     * Key in the controller's extras under which scan stores its needResult flag.
     */
    public static final String PARAM_KEY_SCAN_NEEDRESULT = "ejs.util.scan#needResult";

    // 扫码
    public static void scan(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback){
        String showHistory = jsonObject.optString("showHistory");
        // needResult defaults to 1 when absent, so only an explicit value other than 1, such as 0,
        // makes it false.
        boolean needResult = 1 == jsonObject.optInt("needResult", 1);
        // Stored before the scan screen opens, so it is already in place when that screen runs.
        page.getController().extras.put(PARAM_KEY_SCAN_NEEDRESULT, needResult);
        Fragment fragment = page.getPageControl().getFragment();
        // Without a fragment nothing is launched and the callback is never answered.
        if (fragment != null){
            // The port is stored under "OnScanCode" before the launch, so the scan result can be
            // matched to this call.
            page.getController().putPageResult("OnScanCode", callback.getPort());
            ScanCaptureActivity.go(fragment, showHistory);
        }
    }

    public static void createQRCode(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback)
    {
        // A missing qrCodeStr becomes an empty string through optString.
        String qrCodeStr = jsonObject.optString("qrCodeStr");
        // 200到2000
        int size = jsonObject.optInt("size", 200);
        // Accepts 200 to 2000 inclusive: 199 or 2001 fail, and an absent size falls back to 200.
        if (size > 2000 || size < 200)
        {
            callback.applyFail("参数异常");
            return;
        }
        try
        {
            // The image is square, size by size, and is returned as a base64 data URI under the
            // key "img".
            String img = "data:image/jpeg;base64," + QRCodeUtil.createBase64(qrCodeStr, BarcodeFormat.QR_CODE, size,
                    size);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", img);
            callback.applySuccess(map);
        }
        catch (WriterException e)
        {
            e.printStackTrace();
            callback.applyFail("二维码生成失败");
        }
    }

    public static void recognizeQRCode(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback)
    {
        String imgPath = jsonObject.optString("imgPath");
        String imgBase64 = jsonObject.optString("imgBase64");
        String result;
        // A non-empty imgPath is used even when imgBase64 is also given; with neither, the call
        // fails.
        if (!TextUtils.isEmpty(imgPath)) {
            result = QRCodeUtil.decodeFile(imgPath);
        } else if (!TextUtils.isEmpty(imgBase64)) {
            result = QRCodeUtil.decodeBase64(imgBase64);
        } else {
            callback.applyFail(page.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        // An empty or null decode result counts as a failure.
        if (TextUtils.isEmpty(result)) {
            callback.applyFail("二维码识别失败");
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            // The decoded text is returned under the key "corePath".
            map.put("corePath", result);
            callback.applySuccess(map);
        }
    }

    // 播放视频
    public static void playVideo(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback){
        String videoUrl = jsonObject.optString("videoUrl");
        if (!TextUtils.isEmpty(videoUrl)){
            try {
                // A web address is taken as the page gives it; only a file path is encoded.
                if (!videoUrl.startsWith("http")) {
                    // URLEncoder turns spaces into '+', so they become %20, and the encoded ':'
                    // and '/' are restored so the path keeps its separators; "/sdcard/my
                    // video.mp4" becomes "/sdcard/my%20video.mp4". If encoding throws, the error
                    // is only logged and the raw string is used.
                    videoUrl = URLEncoder.encode(videoUrl, "utf-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Uri videoUri;
            if (!videoUrl.startsWith("http") && new File(videoUrl).exists()){
                videoUri = Uri.parse("file://" + videoUrl);
            } else {
                videoUri = Uri.parse(videoUrl);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(videoUri, "video/*");
            page.getPageControl().getActivity().startActivity(intent);
            // Success is reported once the viewer is started, not when playback ends.
            callback.applySuccess();
        } else {
            callback.applyFail(page.getPageControl().getContext().getString(R.string.status_request_error));
        }
    }

    // 搜索
    public static void goSearch(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback){
        try {
            // putOpt replaces any className the page sent, so openLocal always opens the search
            // screen; a JSONException is only logged and openLocal still runs.
            jsonObject.putOpt("className", CommonSearchActivity.class.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PageApi.openLocal(page, webView, jsonObject, callback);
    }

    public static void getPreviewUrl(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        // previewUrl is always in the result, as an empty string when the platform config lacks
        // it.
        map.put("previewUrl", AccountManager.getInstance().getPlatformConfig().optString("previewurl"));
        String backUrl = AccountManager.getInstance().getPlatformConfig().optString("previebnwurl");
        String replaceUrl = AccountManager.getInstance().getPlatformConfig().optString("repalceurl");
        // The other two keys appear only when non-empty, so the page must treat them as optional.
        if (!TextUtils.isEmpty(backUrl)) {
            map.put("previebnwurl", backUrl);
        }
        if (!TextUtils.isEmpty(replaceUrl)) {
            map.put("repalceurl", replaceUrl);
        }
        callback.applySuccess(map);
    }

    public static void selectImage(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback) {
        // Up to 9 photos by default; each flag is on only for the string "1", and previewEnabled
        // defaults to on.
        int count = jsonObject.optInt("photoCount", 9);
        boolean showCamera = "1".equals(jsonObject.optString("showCamera", "0"));
        boolean showGIF = "1".equals(jsonObject.optString("showGif", "0"));
        boolean previewFuncEnable = "1".equals(jsonObject.optString("previewEnabled", "1"));
        // Paths in selectedPhotos are passed to the picker as already selected; an empty array is
        // given as the fallback.
        String[] values = JsonArrayUtil.toStringArray(jsonObject.optJSONArray("selectedPhotos"), new String[0]);
        final ArrayList<String> paths = new ArrayList<>(Arrays.asList(values));
        // A count below 1 is rejected before anything is stored or launched.
        if(count < 1) {
            callback.applyFail(page.getPageControl().getContext().getString(R.string.status_request_error));
        } else {
            // Stored even when no fragment exists below, in which case no picker opens and the
            // callback is not answered.
            page.getController().putPageResult("OnChoosePic", callback.getPort());
            Intent intent = PhotoPicker.builder()
                    .setPhotoCount(count) // 最大选择图片数量
                    .setShowCamera(showCamera) // 是否显示拍照
                    .setShowGif(showGIF) // 是否显示GIF图片
                    .setSelected(paths) // 已选择的图片
                    .setPreviewEnabled(previewFuncEnable)
                    .getIntent(page.getPageControl().getActivity());
            Fragment fragment = page.getPageControl().getFragment();
            if (fragment != null) {
                // Request code 233 is the one the fragment receives back when the picker returns.
                fragment.startActivityForResult(intent, 233);
            }
        }
    }

    // 选择视频
    public static void selectVideo(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback){
        // A single video by default.
        int count = jsonObject.optInt("videoCount", 1);
        if(count < 1) {
            callback.applyFail(page.getPageControl().getContext().getString(R.string.status_request_error));
        } else {
            Fragment fragment = page.getPageControl().getFragment();
            if (fragment != null) {
                // Unlike selectImage, the port is stored only after a fragment is found.
                page.getController().putPageResult("OnChoosePic", callback.getPort());
                // Videos only, no capture, numbered selection up to count, portrait layout; the
                // result comes back under PageHandler.REQUEST_CODE_MATISSE.
                Matisse.from(fragment)
                        .choose(MimeType.ofVideo())
                        .showSingleMediaType(true)
                        .capture(false)
                        .captureStrategy(new CaptureStrategy(true, ImageUtil.authority))
                        .countable(true)
                        .maxSelectable(count)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.8f)
                        .theme(R.style.Matisse_Dracula)
                        .imageEngine(new MatisseImageEngine())
                        .forResult(PageHandler.REQUEST_CODE_MATISSE);
            }
        }
    }

    public static void prevImage(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback) {
        int index = jsonObject.optInt("index", 0);
        boolean showDelete = "1".equals(jsonObject.optString("showDeleteButton", "0"));
        String[] values = JsonArrayUtil.toStringArray(jsonObject.optJSONArray("selectedPhotos"), new String[0]);
        final ArrayList<String> paths = new ArrayList<>(Arrays.asList(values));
        // The index must lie within the list: with 3 photos, index 3 fails, and an empty list
        // fails any index from 0 up.
        if (index >= paths.size()) {
            callback.applyFail(page.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        // Shares the "OnChoosePic" key with the photo and video pickers.
        page.getController().putPageResult("OnChoosePic", callback.getPort());
        Intent intent =
                PhotoPreview.builder()
                        .setPhotos(paths)
                        .setCurrentItem(index)
                        .setShowDeleteButton(showDelete)
                        .getIntent(page.getPageControl().getActivity());
        Fragment fragment = page.getPageControl().getFragment();
        if (fragment != null) {
            // Request code 666 is the one the fragment receives back when the preview returns.
            fragment.startActivityForResult(intent, 666);
        }
    }

    public static void cameraImage(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback){
        // Defaults are width 720 and quality 70; both are written onto the controller's
        // TakePhotoHelper on every call.
        int width = jsonObject.optInt("width", 720);
        int quality = jsonObject.optInt("quality", 70);
        boolean defaultFrontCamera = "1".equals(jsonObject.optString("defaultCamera", "0"));
        page.getController().putPageResult("OnChoosePic", callback.getPort());
        TakePhotoHelper takePhotoHelper = page.getController().getTakePhotoHelper();
        takePhotoHelper.setQuality(quality);
        takePhotoHelper.setWidth(width);
        // Camera index 1 is passed when defaultCamera is "1", otherwise 0.
        takePhotoHelper.takePhoto(page, PageHandler.REQUEST_CODE_PHOTO, defaultFrontCamera ? 1 : 0);
    }

    public static void encrypt(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback){
        // Runs only when JSBridge.coreVersion compares at or above "7.3.8"; older versions get a
        // failure.
        if (StringUtil.compareVersion(JSBridge.coreVersion, "7.3.8") >= 0) {
            String text = jsonObject.optString("text");
            String typeValue = jsonObject.optString("type");
            SecurityParam param;
            // With a type, a SecurityParam is built from it (a non-numeric type parses to 0) and
            // from the optional keys array; without one, the account's stored SecurityParam is
            // used.
            if (!TextUtils.isEmpty(typeValue)) {
                int type = NumberUtil.parseInt(typeValue, 0);
                String[] keys = jsonObject.has("keys") ? JsonArrayUtil.toStringArray(jsonObject.optJSONArray("keys"), new String[0]) : new String[0];
                param = new SecurityParam(type, keys);
            } else {
                param = AccountManager.getInstance().getSecurityParam();
            }
            Map<String, Object> map = new HashMap<>();
            // The ciphertext is returned under "text".
            map.put("text", SecurityUtil.encrypt(text, param));
            callback.applySuccess(map);
        } else {
            callback.applyFail("请升级core组件至7.3.8+");
        }
    }

    public static void decrypt(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback){
        // Same version gate and parameter choice as encrypt, so the two must stay in step for a
        // round trip.
        if (StringUtil.compareVersion(JSBridge.coreVersion, "7.3.8") >= 0) {
            String text = jsonObject.optString("text");
            String typeValue = jsonObject.optString("type");
            SecurityParam param;
            if (!TextUtils.isEmpty(typeValue)) {
                int type = NumberUtil.parseInt(typeValue, 0);
                String[] keys = jsonObject.has("keys") ? JsonArrayUtil.toStringArray(jsonObject.optJSONArray("keys"), new String[0]) : new String[0];
                param = new SecurityParam(type, keys);
            } else {
                param = AccountManager.getInstance().getSecurityParam();
            }
            Map<String, Object> map = new HashMap<>();
            // The plain text is returned under "text".
            map.put("text", SecurityUtil.decrypt(text, param));
            callback.applySuccess(map);
        } else {
            callback.applyFail("请升级core组件至7.3.8+");
        }
    }

    // 调用插件应用接口
    public static void invokePluginApi(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback){
        // The port doubles as a request code, so it must parse to 0 through 65535; a non-numeric
        // port parses to -1 and fails.
        int requestCode = NumberUtil.parseInt(callback.getPort(), -1);
        if (requestCode < 0 || requestCode >= 65536) {
            callback.applyFail("回调id异常，请确认前端框架版本已升级至7.3.2+");
            return;
        }
        // Stored under "OnPageResult" with the request code as a string; a port of "12" gives
        // "12".
        page.getController().putPageResult("OnPageResult", requestCode + "");
        Map<String, String> data = new HashMap<String, String>();
        // port and requestcode go in first, so a dataMap entry with the same key overwrites them.
        data.put("port", callback.getPort());
        data.put("requestcode", requestCode + "");
        JSONObject dataMap = jsonObject.optJSONObject("dataMap");
        if(dataMap != null) {
            Iterator<String> keys = dataMap.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every dataMap value is flattened to a string through optString.
                data.put(key, dataMap.optString(key));
            }
        }
        // The call is asynchronous: a response is converted from Gson JSON before being sent back,
        // and a failure sends its title or a fixed fallback message.
        PluginClient.getInstance().invoke(webView.getContext(), jsonObject.optString("path"), data, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject info) {
                callback.applySuccess(JsonArrayUtil.fromGson(info));
            }

            @Override
            public void onFailure(int errorCode, @Nullable String title, @Nullable JsonObject errorInfo) {
                callback.applyFail(TextUtils.isEmpty(title) ? "API调用异常" : title);
            }
        });
    }

    // 打开文件
    @Deprecated
    public static void openFile(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback) {
        // Forwards unchanged to IOApi; kept under the util name.
        IOApi.openFile(page, webView, jsonObject, callback);
    }

    // 选择文件
    @Deprecated
    public static void selectFile(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback) {
        // Forwards unchanged to IOApi.
        IOApi.selectFile(page, webView, jsonObject, callback);
    }

    //下载文件
    @Deprecated
    public static void downloadFile(final EJSPageHost page, final WebView webView, final JSONObject jsonObject, final Callback callback) {
        // Forwards unchanged to IOApi.
        IOApi.downloadFile(page, webView, jsonObject, callback);
    }

}
