/*
 * Wraps files as OkHttp request bodies of a given media type for multipart uploads.
 */
package com.quaralia.core.net;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies for uploads.
 */
public final class RequestBodyUtil {

    private RequestBodyUtil() {
    }

    public static RequestBody createFileBody(MediaType mediaType, File file) {
        // The body reads the file when the request is written.
        return RequestBody.create(mediaType, file);
    }
}
