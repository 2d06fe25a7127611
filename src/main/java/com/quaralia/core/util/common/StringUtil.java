package com.quaralia.core.util.common;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Checks on strings.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Whether the text is an address with a scheme and a host (http, tcp, ssl...).
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            URI uri = new URI(url.trim());
            return uri.getScheme() != null && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
