/*
 * Bridge actions for the io module. Each takes the page host, its web view, the call's JSON
 * parameters and a Callback, and reports errors with applyFail instead of throwing. openFile
 * answers at once. downloadFile answers later from an OkHttp worker thread. selectFile never
 * answers itself; the chosen file's result does.
 */
package com.quaralia.ejs.api;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.core.util.common.AppPaths;
import com.quaralia.core.util.io.FileUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.page.PageHandler;
import com.quaralia.ejs.view.EJSPageHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Files: opening one in another app, picking one (answered through OnChooseFile) and downloading.
 */
public class IOApi implements IBridgeImpl {
    public static String RegisterName = "io";

    public static void openFile(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        File file = new File(config.optString("path"));
        if (!file.isFile()) {
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
            return;
        }
        String name = file.getName();
        // The extension is the text after the last dot, so report.pdf gives pdf; with no dot,
        // lastIndexOf is -1 and the whole name is passed. A false result from FileUtil.openFile
        // becomes the "no app" failure.
        if (FileUtil.openFile(host.getPageControl().getActivity(), file, name.substring(name.lastIndexOf('.') + 1))) {
            callback.applySuccess();
        } else {
            callback.applyFail("没有可以打开此文件的应用");
        }
    }

    public static void selectFile(EJSPageHost host, WebView webView, JSONObject config, Callback callback) {
        host.getController().putPageResult("OnChooseFile", callback.getPort());
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        host.getPageControl().getFragment().startActivityForResult(intent, PageHandler.REQUEST_CODE_FILE);
    }

    /**
     * Downloads url into the app's download folder (as fileName, else the URL's file name) and
     * answers the file's path.
     */
    public static void downloadFile(EJSPageHost host, WebView webView, JSONObject config, final Callback callback) {
        String url = config.optString("url");
        String name = config.optString("fileName", Uri.parse(url).getLastPathSegment());
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            callback.applyFail(webView.getContext().getString(R.string.status_request_error));
            return;
        }
        final File file = new File(AppPaths.getRootPath() + "download/", name);
        // A new client is made for each call, and enqueue returns at once. Callback hands the
        // answers below over to the UI thread.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.applyFail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try-with-resources closes the response on every path, including the non-2xx
                // throw. Below, HTTP and write errors both reach onFailure and are answered as
                // e.toString().
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        throw new IOException("下载失败：" + answer.code());
                    }
                    file.getParentFile().mkdirs();
                    // Okio.sink opens the file without appending, so an earlier download of the
                    // same name is overwritten.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(answer.body().source());
                    }
                    callback.applySuccess(Collections.singletonMap("path", file.getAbsolutePath()));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
