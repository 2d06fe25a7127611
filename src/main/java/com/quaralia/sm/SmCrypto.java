/*
 * Wraps Bouncy Castle's SM2 engine and signer over the sm2p256v1 domain, which the static block
 * builds once. The overloads without a key use PUBLIC_KEY to encrypt and verify and PRIVATE_KEY to
 * decrypt and sign. The overloads without a uid sign and verify with the signer's default id.
 * Every call builds a new engine or signer, so calls share no cipher state and can run from
 * several threads.
 */
package com.quaralia.sm;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * SM2 on the sm2p256v1 curve. Keys, ciphertext and signatures are hex strings: the public key is
 * the uncompressed point (04|x|y), the private key the 32-byte d, the ciphertext C1C3C2 and the
 * signature DER (r, s). Text is UTF-8. Without a uid the signer uses the standard default id.
 */
public final class SmCrypto {

    /** Default public key (uncompressed point, hex). */
    public static final String PUBLIC_KEY = "044c1ae5c61d85e96f9c572d3ecae91f25b822c260c8c6de87f221a879a6a75adc"
            + "66b466ed2b456f8d492c824f1c521ddca99f9480b3fa8ed5acbd39f3fb630c77";

    /** Default private key (d, hex). */
    public static final String PRIVATE_KEY = "59b82bde8ad4aee76ed0fd61a0478f2f4e540e41a2ae0999bb45cf44c82ad5cd";

    /**
     * The curve, generator G, order n and cofactor h of sm2p256v1, shared by every key built here.
     */
    private static final ECDomainParameters DOMAIN;

    static {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        DOMAIN = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }

    private SmCrypto() {
    }

    public static String encrypt(String plaintext) throws InvalidCipherTextException {
        return encrypt(PUBLIC_KEY, plaintext);
    }

    public static String encrypt(String pubk, String plaintext) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // Encryption is randomized by the SecureRandom, so the same text gives different hex each
        // time. Output is C1 (a 65-byte point), C3 (a 32-byte SM3 hash) and C2 (as long as the
        // input). Example: "hi" is 2 bytes, which gives 99 bytes or 198 hex characters.
        engine.init(true, new ParametersWithRandom(publicKey(pubk), new SecureRandom()));
        byte[] in = plaintext.getBytes(StandardCharsets.UTF_8);
        return Hex.toHexString(engine.processBlock(in, 0, in.length));
    }

    public static String decrypt(String ciphertext) throws InvalidCipherTextException {
        return decrypt(PRIVATE_KEY, ciphertext);
    }

    public static String decrypt(String prik, String ciphertext) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // Decryption needs no random source. processBlock throws InvalidCipherTextException when
        // the recomputed C3 does not match, for example with the wrong key or altered bytes.
        engine.init(false, privateKey(prik));
        byte[] in = Hex.decode(ciphertext);
        return new String(engine.processBlock(in, 0, in.length), StandardCharsets.UTF_8);
    }

    public static String sign(String plaintext) {
        return sign(PRIVATE_KEY, null, plaintext);
    }

    public static String sign(byte[] uid, String plaintext) {
        return sign(PRIVATE_KEY, uid, plaintext);
    }

    public static String sign(String prik, String plaintext) {
        return sign(prik, null, plaintext);
    }

    public static String sign(String prik, byte[] uid, String plaintext) {
        SM2Signer signer = new SM2Signer();
        // The uid goes into the Z value hashed before the message, so sign and verify must use the
        // same uid, or both none, to match.
        signer.init(true, withId(privateKey(prik), uid));
        byte[] in = plaintext.getBytes(StandardCharsets.UTF_8);
        signer.update(in, 0, in.length);
        try {
            // DER encoding of r and s, so the hex length varies with the byte sizes of r and s.
            return Hex.toHexString(signer.generateSignature());
        } catch (CryptoException e) {
            // generateSignature declares CryptoException. It is rethrown unchecked, so sign()
            // needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static boolean verify(String plaintext, String sign) {
        return verify(PUBLIC_KEY, null, plaintext, sign);
    }

    public static boolean verify(byte[] uid, String plaintext, String sign) {
        return verify(PUBLIC_KEY, uid, plaintext, sign);
    }

    public static boolean verify(String pubk, String plaintext, String sign) {
        return verify(pubk, null, plaintext, sign);
    }

    public static boolean verify(String pubk, byte[] uid, String plaintext, String sign) {
        SM2Signer signer = new SM2Signer();
        signer.init(false, withId(publicKey(pubk), uid));
        byte[] in = plaintext.getBytes(StandardCharsets.UTF_8);
        signer.update(in, 0, in.length);
        // A mismatching or undecodable DER signature gives false. Only text that is not hex
        // throws, from Hex.decode.
        return signer.verifySignature(Hex.decode(sign));
    }

    private static CipherParameters withId(CipherParameters key, byte[] uid) {
        return uid == null ? key : new ParametersWithID(key, uid);
    }

    private static ECPublicKeyParameters publicKey(String hex) {
        // decodePoint accepts the uncompressed 04|x|y form and the compressed forms, and throws
        // for a point that is not on the curve.
        return new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(Hex.decode(hex)), DOMAIN);
    }

    private static ECPrivateKeyParameters privateKey(String hex) {
        // Signum 1 reads the bytes as unsigned, so a first byte of 0x80 or more still gives a
        // positive d.
        return new ECPrivateKeyParameters(new BigInteger(1, Hex.decode(hex)), DOMAIN);
    }
}
