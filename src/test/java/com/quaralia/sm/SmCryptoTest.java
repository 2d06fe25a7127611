/*
 * Tests the SM helpers. SmCrypto does SM2 encryption and signing with both default and explicit
 * keys, SmHash gives an SM3 hex digest, and SmSymmetric does SM4 with both empty and explicit key
 * and IV.
 */
package com.quaralia.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.util.Strings;
import org.junit.Test;

public class SmCryptoTest {

    @Test
    public void sm2EncryptThenDecryptReturnsText() throws Exception {
        // Round trips with the default key pair, Chinese text included.
        assertEquals("密码 pass1", SmCrypto.decrypt(SmCrypto.encrypt("密码 pass1")));
        // Explicit-key form; with 3 bytes of plaintext the hex length works out to 2 × 100 = 200.
        String cipher = SmCrypto.encrypt(SmCrypto.PUBLIC_KEY, "abc");
        // C1 (65 bytes) + C3 (32) + C2 (3), hex
        assertEquals(2 * (65 + 32 + 3), cipher.length());
        assertEquals("abc", SmCrypto.decrypt(SmCrypto.PRIVATE_KEY, cipher));
    }

    @Test
    public void sm2SignThenVerify() {
        String sign = SmCrypto.sign("hello");
        assertTrue(SmCrypto.verify("hello", sign));
        // Changing one letter's case makes verification fail.
        assertFalse(SmCrypto.verify("hellO", sign));
        byte[] uid = Strings.toByteArray("user01");
        // A signature made with a user ID must be verified with that same ID.
        String uidSign = SmCrypto.sign(SmCrypto.PRIVATE_KEY, uid, "hello");
        assertTrue(SmCrypto.verify(SmCrypto.PUBLIC_KEY, uid, "hello", uidSign));
        // Verifying without the ID fails, so the ID is part of what is signed.
        assertFalse(SmCrypto.verify("hello", uidSign));
    }

    @Test
    public void sm3OfAbcIsStandardDigest() {
        // The lower-case hex SM3 digest of "abc" must match this exact value.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", SmHash.hash("abc"));
    }

    @Test
    public void sm4RoundTrip() throws Exception {
        // Empty key and IV strings are accepted and still round trip.
        assertEquals("明文 text", SmSymmetric.decrypt(SmSymmetric.encrypt("明文 text", "", ""), "", ""));
        String key = "0123456789abcdeffedcba9876543210";
        String iv = "00112233445566778899aabbccddeeff";
        // Key and IV are given as 32 hex digits each.
        String cbc = SmSymmetric.encrypt("明文 text", key, iv);
        assertEquals("明文 text", SmSymmetric.decrypt(cbc, key, iv));
    }
}
