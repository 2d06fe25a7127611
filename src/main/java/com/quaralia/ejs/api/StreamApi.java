/*
 * Serves HTTP handlers for pages. fetch sends a GET or POST, and uploadMultipartFile sends a
 * multipart POST. Both pass into okhttpRequest, which copies the page's headers onto the request,
 * builds a fresh OkHttpClient and reports the body text or a failure asynchronously through the
 * Callback. uploadFile takes a separate route. It builds a Retrofit UploadService for a base URL,
 * falling back to the account's business REST URL, posts text parts plus the file through
 * SimpleRequest, and returns the server's attachguid. getMediaType lets a page's "Content-Type"
 * header override the default media type of a body or form.
 */
package com.quaralia.ejs.api;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.NetUtil;
import com.quaralia.core.net.RequestBodyUtil;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.file.ImageUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.service.UploadService;
import com.quaralia.ejs.view.EJSPageHost;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;


import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class StreamApi implements IBridgeImpl {
    /**
     * Public, static and not final, so any code that reaches it can reassign the "stream" value.
     */
    public static String RegisterName = "stream";

    /**
     * The method check is case-sensitive: only "GET" or "POST" pass, so "get" or a missing method
     * fails. A POST body is URL-decoded before sending, so "a%3D1" goes out as "a=1". Its media
     * type comes from the headers' Content-Type, or NetUtil.DEFAULT_MEDIA_TYPE when there is none.
     */
    public static void fetch(final EJSPageHost host, final WebView webView, JSONObject data,
            final Callback callback) {
        String url = data.optString("url");
        String method = data.optString("method");
        JSONObject headerObj = data.optJSONObject("headers");
        String body = data.optString("body");
        if (!method.equals("GET") && !method.equals("POST")) {
            callback.applyFail("method必须是GET或者POST");
            return;
        }

        // OkHttp's Request.Builder.url throws IllegalArgumentException for an empty or unparseable
        // URL, which happens before any callback is invoked.
        Request.Builder builder = new Request.Builder().url(url);
        if (method.equals("GET")) {
            // A GET ignores the "body" field entirely.
            builder.get();
        } else {
            builder.post(RequestBody.create(getMediaType(headerObj, NetUtil.DEFAULT_MEDIA_TYPE), URLDecoder.decode(body)));
        }

        okhttpRequest(headerObj, builder, callback);
    }

    /**
     * The request is accepted only when the file at path exists, attachFileName is non-empty, and,
     * if documentType is empty, the name contains a dot. So "report" with no documentType fails
     * while "report.pdf" passes.
     */
    public static void uploadFile(final EJSPageHost host, final WebView webView, final JSONObject data,
            final Callback callback) {
        String baseUrl = data.optString("url");
        String path = data.optString("path");
        String clientGuid = data.optString("clientGuid");
        String clientInfo = data.optString("clientInfo");
        String clientTag = data.optString("clientTag");
        String documentType = data.optString("documentType");
        String attachFileName = data.optString("attachFileName");
        File file = new File(path);
        if (!file.exists()) {
            callback.applyFail(host.getPageControl().getContext().getString(R.string.file_not_found));
            return;
        }
        if (TextUtils.isEmpty(attachFileName) || (TextUtils.isEmpty(documentType) && !attachFileName.contains(".")) || !file.exists()) {
            callback.applyFail(webView.getContext().getString(R.string.status_request_error));
            return;
        }
        // An empty url falls back to the business REST URL. A trailing slash is then added,
        // because Retrofit requires base URLs to end in "/"; "x/api" becomes "x/api/".
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = AccountManager.getInstance().getBusinessRestUrl();
        }
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        UploadService uploadService = NetUtil.createService(baseUrl, UploadService.class);
        if (uploadService == null) {
            callback.applyFail(webView.getContext().getString(R.string.status_request_error));
            return;
        }
        RequestBody fileNameBody = NetUtil.createTextBody(attachFileName);
        // The attach GUID part is derived from the file itself by ImageUtil.getFileId.
        RequestBody attachfileGuid = NetUtil.createTextBody(ImageUtil.getFileId(file));
        RequestBody attachModule = NetUtil.createTextBody(documentType);
        // optString never returns null, so a missing clientTag, clientInfo or clientGuid is sent
        // as an empty text part.
        RequestBody clientTagRbody = NetUtil.createTextBody(clientTag == null ? "" : clientTag);
        RequestBody clientInfoRbody = NetUtil.createTextBody(clientInfo == null ? "" : clientInfo);
        RequestBody clientGuidRbody = NetUtil.createTextBody(clientGuid == null ? "" : clientGuid);
        RequestBody fileRbody = RequestBodyUtil.createFileBody(NetUtil.FILE_MEDIA_TYPE, file);
        // The file part's form name is a fresh random UUID on each call. The file name is
        // percent-encoded with Uri.encode, so a space becomes %20 and non-ASCII names survive the
        // header.
        retrofit2.Call<ResponseBody> request = uploadService
                .uploadAttach(fileNameBody, attachfileGuid, attachModule, clientTagRbody, clientInfoRbody, clientGuidRbody,
                        MultipartBody.Part.createFormData(UUID.randomUUID().toString(),
                                Uri.encode(attachFileName), fileRbody));
        if (request == null) {
            callback.applyFail(webView.getContext().getString(R.string.status_request_error));
            return;
        }
        new SimpleRequest(webView.getContext(), request, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                Map<String, Object> rtmap = new HashMap<>();
                // attachGuid is returned only when the response has "attachguid"; otherwise the
                // call still succeeds, with an empty map.
                if (data != null && data.has("attachguid")) {
                    String attachguid = data.get("attachguid").getAsString();
                    rtmap.put("attachGuid", attachguid);
                }
                callback.applySuccess(rtmap);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject data) {
                // The message may be null, as the annotation allows, and it is passed through
                // unchanged.
                callback.applyFail(message);
            }
        }).call();
    }

    /**
     * Expects a "file" object with name, path, mediaType and fileName, plus optional "headers" and
     * "dataForm" objects. A file path that does not exist fails before any request is built.
     */
    public static void uploadMultipartFile(final EJSPageHost host, final WebView webView, final JSONObject data,
            final Callback callback) {
        String url = data.optString("url");
        JSONObject headerObj = data.optJSONObject("headers");
        JSONObject formData = data.optJSONObject("file");
        JSONObject dataForm = data.optJSONObject("dataForm");

        String name = formData.optString("name");
        String path = formData.optString("path");
        String mediaType = formData.optString("mediaType");
        String fileName = formData.optString("fileName");
        File file = new File(path);
        if (!file.exists()) {
            callback.applyFail("file path is not exist");
            return;
        }

        Request.Builder builder = new Request.Builder().url(url);
        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        // The form type is the headers' Content-Type if it parses, otherwise multipart/form-data.
        // OkHttp's setType throws IllegalArgumentException for any non-multipart type, so a
        // Content-Type of "application/json" makes this line throw.
        formBuilder.setType(getMediaType(headerObj, MultipartBody.FORM));
        // The part name and file name are percent-encoded. mediaType is parsed by MediaType.parse,
        // which yields null for an unparseable string, and RequestBody.create accepts that null.
        formBuilder.addFormDataPart(Uri.encode(name), Uri.encode(fileName),
                RequestBody.create(MediaType.parse(mediaType), file));

        // 追加表单数据
        if (dataForm != null) {
            Iterator<String> keys = dataForm.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each extra field becomes a plain text part with its value converted by
                // optString, so numbers go out as text. The keys are not encoded, unlike the file
                // part's names.
                formBuilder.addFormDataPart(key, dataForm.optString(key));
            }
        }

        builder.post(formBuilder.build());
        okhttpRequest(headerObj, builder, callback);
    }

    /**
     * Copies every header from headerObj onto the request. OkHttp's Headers.Builder.add throws on
     * names or values with illegal characters. A new client is built for each call, with a 20 s
     * connect timeout, 30 s read and write timeouts, and a pool that keeps at most 5 idle
     * connections for 1 second, so calls share no connections.
     */
    private static void okhttpRequest(JSONObject headerObj, Request.Builder builder, final Callback callback) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headerObj != null) {
            Iterator<String> keys = headerObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                headerBuilder.add(key, headerObj.optString(key));
            }
        }
        // headers() replaces any headers already set on the builder. The page's Content-Type
        // header is sent as a real header in addition to the media type carried by the body.
        builder.headers(headerBuilder.build());
        final Request request = builder.build();
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS))
                .build();

        // enqueue returns at once, and both callbacks run on OkHttp's dispatcher thread rather
        // than the caller's.
        okHttpClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The failure is reported with the exception text, then the call is
                        // cancelled if it is not already cancelled.
                        callback.applyFail(e.toString());
                        if (!call.isCanceled()) {
                            call.cancel();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Success means a 2xx status. The body is read fully into a string, and
                        // body.string() also closes it. A non-2xx response is closed, and the
                        // failure message is the request's toString (method and URL) rather than
                        // the status or the body.
                        if (response.isSuccessful()) {
                            Map<String, Object> rtmap = new HashMap<>();
                            ResponseBody body = response.body();
                            rtmap.put("data", body == null ? "" : body.string());
                            callback.applySuccess(rtmap);
                        } else {
                            response.close();
                            callback.applyFail(request.toString());
                        }
                    }
                });
    }

    /**
     * A missing Content-Type gives optString "", which MediaType.parse turns into null, so
     * defValue is used. A parseable value such as "text/plain; charset=utf-8" is used as it
     * stands.
     */
    private static MediaType getMediaType(JSONObject headerObj, MediaType defValue) {
        if (headerObj == null) {
            return defValue;
        }
        String strContentType = headerObj.optString("Content-Type");
        MediaType mediaType = MediaType.parse(strContentType);
        if (mediaType == null) {
            return defValue;
        }
        return mediaType;
    }
}
