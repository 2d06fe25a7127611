package com.quaralia.core.util.security;

/**
 * Which encryption SecurityUtil uses, and its key material.
 * <p>
 * Types: 1 AES; 2 DES; 3 triple DES (DESede); any other (0) the app's default encryption. For 1-3,
 * keys[0] is the key and keys[1], when given, the IV (otherwise the key's first block); both as
 * text, zero-padded or cut to the algorithm's sizes (AES 16/16, DES 8/8, DESede 24/8 bytes). All
 * use CBC with PKCS#5 padding; the cipher text is Base64.
 */
public class SecurityParam {

    /**
     * Any type other than 1-3 behaves as TYPE_DEFAULT.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_AES = 1;
    public static final int TYPE_DES = 2;
    public static final int TYPE_DESEDE = 3;

    private final int type;
    /**
     * Kept as given and not copied, so later changes to the caller's array show here.
     */
    private final String[] keys;

    public SecurityParam(int type, String[] keys) {
        this.type = type;
        this.keys = keys;
    }

    public int getType() {
        return type;
    }

    public String[] getKeys() {
        return keys;
    }
}
