/*
 * Encrypts and decrypts text with AES, DES or DESede in CBC mode, with Base64 cipher text. The
 * public methods take or build a SecurityParam, and cipher turns it into an initialised Cipher.
 * Each operation catches its failures and returns an empty string. The one-argument pair passes
 * the default type with no keys, so cipher falls back to the built-in key for both key and IV.
 */
package com.quaralia.core.util.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible text encryption: the app's default one (passwords sent to the platform) and the ones
 * a SecurityParam names. Cipher text is Base64; a failure gives "".
 */
public final class SecurityUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String DEFAULT_KEY = "Quaralia@Mobile7";

    private SecurityUtil() {
    }

    /**
     * The default encryption (AES with the app's built-in key).
     */
    public static String encrypt(String text) {
        return encrypt(text, new SecurityParam(SecurityParam.TYPE_DEFAULT, new String[0]));
    }

    public static String decrypt(String text) {
        return decrypt(text, new SecurityParam(SecurityParam.TYPE_DEFAULT, new String[0]));
    }

    public static String encrypt(String text, SecurityParam param) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, param).doFinal(text.getBytes(UTF8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    public static String decrypt(String text, SecurityParam param) {
        try {
            // Decrypt must get the same param as encrypt; a wrong key usually fails the padding
            // check and yields "", but it can also give garbled text.
            byte[] data = cipher(Cipher.DECRYPT_MODE, param).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, SecurityParam param) throws GeneralSecurityException {
        int type = param.getType();
        String[] keys = param.getKeys();
        boolean typed = type == SecurityParam.TYPE_AES || type == SecurityParam.TYPE_DES
                || type == SecurityParam.TYPE_DESEDE;
        // Key and IV come from the param only for types 1 to 3. A typed param with no keys, or any
        // other type, uses the built-in key, and a missing IV reuses the key text. Example: DES
        // with keys {"abc"} gives key bytes a, b, c plus five zeros, and the same eight bytes as
        // the IV.
        String key = typed && keys.length > 0 ? keys[0] : DEFAULT_KEY;
        String iv = typed && keys.length > 1 ? keys[1] : key;
        // Every type other than 2 and 3 runs AES, the default type included.
        String algorithm = type == SecurityParam.TYPE_DES ? "DES" : type == SecurityParam.TYPE_DESEDE ? "DESede" : "AES";
        int keySize = type == SecurityParam.TYPE_DES ? 8 : type == SecurityParam.TYPE_DESEDE ? 24 : 16;
        int blockSize = "AES".equals(algorithm) ? 16 : 8;
        Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
        // Arrays.copyOf zero-pads or cuts the UTF-8 bytes, so a character outside ASCII takes up
        // several of the 16, 8 or 24 key bytes.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), keySize), algorithm),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(UTF8), blockSize)));
        return cipher;
    }
}
