package com.quaralia.core.net;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain synchronous HTTP for outside addresses (no Authorization header); call it off the main
 * thread.
 */
public final class HttpUtil {

    private HttpUtil() {
    }

    /**
     * The body of a GET, or null when the request fails or answers an error status.
     */
    public static String get(String url) {
        try {
            Response response = NetUtil.PLAIN_CLIENT.newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            try {
                return response.isSuccessful() && body != null ? body.string() : null;
            } finally {
                response.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
