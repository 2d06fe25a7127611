/*
 * Round-trip tests for SecurityUtil. Default encrypt/decrypt returns mixed ASCII and Chinese text
 * intact. Encryption with a 3DES SecurityParam decrypts only with the same key and gives output
 * that differs from the default mode.
 */
package com.quaralia.core.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

    @Test
    public void defaultEncryptionRoundTrips() {
        String secret = SecurityUtil.encrypt("pass密码1");
        // The ciphertext must differ from the plaintext, so an encrypt that returns its input
        // fails here.
        assertNotEquals("pass密码1", secret);
        assertEquals("pass密码1", SecurityUtil.decrypt(secret));
    }

    @Test
    public void typedEncryptionRoundTripsOnlyWithItsKey() {
        SecurityParam des = new SecurityParam(SecurityParam.TYPE_DESEDE, new String[]{"k3y-for-3des", "iv"});
        String secret = SecurityUtil.encrypt("hello", des);
        assertEquals("hello", SecurityUtil.decrypt(secret, des));
        // The same plaintext under the typed 3DES parameters gives output different from the
        // default mode.
        assertNotEquals(SecurityUtil.encrypt("hello"), secret);
        SecurityParam other = new SecurityParam(SecurityParam.TYPE_DESEDE, new String[]{"another-key", "iv"});
        // Same type and IV but a different key must not recover "hello".
        assertNotEquals("hello", SecurityUtil.decrypt(secret, other));
    }
}
