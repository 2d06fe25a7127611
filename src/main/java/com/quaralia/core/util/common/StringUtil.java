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
            // "mailto:x" and "/path" give false, since they have no host. So does a host name
            // containing "_".
            return uri.getScheme() != null && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Compares two dotted versions part by part as numbers, so "7.10" is newer than "7.2"; a
     * missing part or one that is no number counts as 0. Negative, zero or positive as for
     * compareTo.
     */
    public static int compareVersion(String version, String other) {
        // A null version throws NullPointerException.
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            // For example, "7.10" against "7.2" gives 10 - 2 = 8. "1.0" against "1" gives 0, and
            // "1.a" counts as "1.0".
            int diff = NumberUtil.parseInt(i < parts.length ? parts[i] : null, 0)
                    - NumberUtil.parseInt(i < otherParts.length ? otherParts[i] : null, 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
