/*
 * Escapes a URL character by character, writing every character outside printable ASCII as
 * percent-encoded UTF-8 bytes.
 */
package com.quaralia.core.util.common;

import java.nio.charset.Charset;

/**
 * URL clean-up before a page loads it.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * Percent-encodes spaces, control and non-ASCII characters, keeping everything else.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Characters from '!' to '~' pass through unchanged, so existing '%' escapes and
            // reserved characters are not encoded again.
            if (c > ' ' && c < 0x7f) {
                sb.append(c);
                continue;
            }
            // A surrogate pair is encoded as one code point; 'é' gives %C3%A9 and a space gives
            // %20.
            int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
            for (byte b : url.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
            // Skips the low surrogate already encoded; the loop's i++ supplies the final step.
            i = end - 1;
        }
        return sb.toString();
    }
}
