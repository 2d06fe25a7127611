/*
 * Feeds the UTF-8 bytes of the text to a new SM3Digest and returns its 32-byte result as 64
 * lower-case hex characters. Null text throws NullPointerException.
 */
package com.quaralia.sm;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

/**
 * SM3 digest of UTF-8 text, as lower-case hex.
 */
public final class SmHash {

    private SmHash() {
    }

    public static String hash(String plaintext) {
        SM3Digest digest = new SM3Digest();
        byte[] in = plaintext.getBytes(StandardCharsets.UTF_8);
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Hex.toHexString(out);
    }
}
