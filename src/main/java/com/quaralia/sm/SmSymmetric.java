/*
 * Runs SM4 through one helper in both directions. Encrypt takes UTF-8 text and returns hex, and
 * decrypt does the reverse. An empty key falls back to DEFAULT_KEY. A non-empty iv switches from
 * ECB to CBC with that iv, so decrypt needs the same key and iv as encrypt.
 */
package com.quaralia.sm;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

/**
 * SM4 with PKCS7 padding. Key, iv and ciphertext are hex; an empty key means the default key, an
 * empty iv means ECB, otherwise CBC.
 */
public final class SmSymmetric {

    /** Default key (16 bytes, hex). */
    private static final String DEFAULT_KEY = "48770eb542141438f06adf6c34b4d274";

    private SmSymmetric() {
    }

    public static String encrypt(String plaintext, String key, String iv) throws InvalidCipherTextException {
        byte[] in = plaintext.getBytes(StandardCharsets.UTF_8);
        return Hex.toHexString(run(true, key, iv, in));
    }

    public static String decrypt(String ciphertext, String key, String iv) throws InvalidCipherTextException {
        return new String(run(false, key, iv, Hex.decode(ciphertext)), StandardCharsets.UTF_8);
    }

    private static byte[] run(boolean encrypt, String key, String iv, byte[] in) throws InvalidCipherTextException {
        BlockCipher engine = new SM4Engine();
        // SM4 needs a 16-byte key, so the key must be 32 hex characters, or init throws.
        CipherParameters params = new KeyParameter(Hex.decode(isEmpty(key) ? DEFAULT_KEY : key));
        if (!isEmpty(iv)) {
            engine = CBCBlockCipher.newInstance(engine);
            // The iv must be one 16-byte block, 32 hex characters, or init throws.
            params = new ParametersWithIV(params, Hex.decode(iv));
        }
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine, new PKCS7Padding());
        cipher.init(encrypt, params);
        // An upper bound on the output size. Encryption always adds 1 to 16 bytes of padding, so 5
        // bytes give 16 and 16 give 32. Decryption strips the padding only in doFinal, hence the
        // trim below.
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        len += cipher.doFinal(out, len);
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
