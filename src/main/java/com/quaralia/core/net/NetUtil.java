package com.quaralia.core.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The app's HTTP client and retrofit services. Every service request carries the Authorization
 * header of AuthHeaders.
 */
public final class NetUtil {

    public static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FILE_MEDIA_TYPE = MediaType.parse("application/octet-stream");
    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");

    static final OkHttpClient PLAIN_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Puts the Authorization header on each request as the call is enqueued, so a call sent just
     * before the token changes (as at logout) still carries the token it was made with.
     */
    private static final okhttp3.Call.Factory CALLS = new okhttp3.Call.Factory() {
        @Override
        public okhttp3.Call newCall(Request request) {
            String authorization = AuthHeaders.getAuthorization();
            if (!TextUtils.isEmpty(authorization) && request.header("Authorization") == null) {
                request = request.newBuilder().header("Authorization", authorization).build();
            }
            return PLAIN_CLIENT.newCall(request);
        }
    };

    /**
     * A form POST to baseUrl + path, the one shape of the app's REST endpoints.
     */
    interface FormService {
        @FormUrlEncoded
        @POST("{path}")
        Call<ResponseBody> post(@Path("path") String path, @FieldMap Map<String, String> fields);
    }

    private NetUtil() {
    }

    /**
     * A retrofit service on baseUrl ("/" is added when missing); null when baseUrl is empty or
     * not a URL.
     */
    public static <T> T createService(String baseUrl, Class<T> service) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        try {
            return new Retrofit.Builder()
                    .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                    .callFactory(CALLS)
                    .build()
                    .create(service);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static RequestBody createTextBody(String text) {
        return RequestBody.create(TEXT_MEDIA_TYPE, text);
    }

    /**
     * Form fields from key, value pairs; pairs whose value is null are left out.
     */
    public static Map<String, String> fields(String... keyValues) {
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                fields.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return fields;
    }

    /**
     * A form POST to baseUrl + path; null when baseUrl is empty or not a URL.
     */
    public static Call<ResponseBody> post(String baseUrl, String path, Map<String, String> fields) {
        FormService service = createService(baseUrl, FormService.class);
        return service == null ? null : service.post(path, fields);
    }
}
