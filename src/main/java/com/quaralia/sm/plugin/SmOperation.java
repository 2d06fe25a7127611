/*
 * Runs the Chinese national SM cryptography operations on string parameters: SM2 encryption,
 * decryption, signing and verification through SmCrypto, the SM3 hash through SmHash, and SM4
 * encryption and decryption through SmSymmetric. invoke reads the "method" parameter and
 * dispatches to one handler, and each handler reads its own keys from the same params map. Key
 * parameters are optional. When one is empty, SM2 calls the overload without that argument and SM4
 * passes an empty string instead. Each successful handler answers with a new JsonObject holding
 * one "result" property. The SM2 and SM4 encrypt and decrypt handlers turn any exception or null
 * result into onFailure with code -1.
 */
package com.quaralia.sm.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.BasePlugin;
import com.quaralia.sm.SmCrypto;
import com.quaralia.sm.SmHash;
import com.quaralia.sm.SmSymmetric;
import com.google.gson.JsonObject;

import java.util.Map;

import org.bouncycastle.util.Strings;

public class SmOperation extends BasePlugin {

    /**
     * Replaced by a fresh object on every successful response, so after a call it holds the last
     * answer this instance sent.
     */
    private JsonObject data;

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
        // When the params check fails, nothing more runs here and no method is dispatched.
        if (checkParams(params, responseCallback)) {
            String method = params.get("method");
            // Names match case-insensitively, so "encryptsm2" also selects SM2 encryption. A null
            // or unknown method matches no branch and reaches reportParamError.
            if ("encryptSM2".equalsIgnoreCase(method)) {
                encryptSm2(params, responseCallback);
            } else if ("decryptSM2".equalsIgnoreCase(method)) {
                decryptSm2(params, responseCallback);
            } else if ("signSM2".equalsIgnoreCase(method)) {
                signSm2(params, responseCallback);
            } else if ("verifySignSM2".equalsIgnoreCase(method)) {
                verifySignSm2(params, responseCallback);
            } else if ("encryptSM3".equalsIgnoreCase(method)) {
                encryptSm3(params, responseCallback);
            } else if ("encryptSM4".equalsIgnoreCase(method)) {
                encryptSm4(params, responseCallback);
            } else if ("decryptSM4".equalsIgnoreCase(method)) {
                decryptSm4(params, responseCallback);
            } else {
                reportParamError(responseCallback);
            }
        }
    }

    /**
     * Runs only when checkNotEmpty accepts the plaintext. result starts as null so that a thrown
     * exception and a null return from SmCrypto both end as the same failure answer.
     */
    private void encryptSm2(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
        String plaintext = params.get("plaintext");
        if (checkNotEmpty(plaintext, responseCallback)) {
            String pubk = params.get("pubk");
            String result = null;
            try {
                // TextUtils.isEmpty treats a missing key (null) and "" alike, so either one
                // selects the keyless overload.
                if (TextUtils.isEmpty(pubk)) {
                    result = SmCrypto.encrypt(plaintext);
                } else {
                    result = SmCrypto.encrypt(pubk, plaintext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (responseCallback != null) {
                    if (result != null) {
                        data = new JsonObject();
                        data.addProperty("result", result);
                        responseCallback.onResponse(data);
                    } else {
                        responseCallback.onFailure(-1, "加密失败", null);
                    }
                }
            }
        }
    }

    /**
     * Mirrors encryptSm2 with "ciphertext" as the required input and the optional "prik" choosing
     * between the two decrypt overloads.
     */
    private void decryptSm2(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
        String ciphertext = params.get("ciphertext");
        if (checkNotEmpty(ciphertext, responseCallback)) {
            String prik = params.get("prik");
            String result = null;
            try {
                if (TextUtils.isEmpty(prik)) {
                    result = SmCrypto.decrypt(ciphertext);
                } else {
                    result = SmCrypto.decrypt(prik, ciphertext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (responseCallback != null) {
                    if (result != null) {
                        data = new JsonObject();
                        data.addProperty("result", result);
                        responseCallback.onResponse(data);
                    } else {
                        responseCallback.onFailure(-1, "解密失败", null);
                    }
                }
            }
        }
    }

    /**
     * SM2 signing. The four branches select an overload by which of "prik" and "uid" are present.
     * A non-empty uid is passed through Strings.toByteArray first.
     */
    private void signSm2(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
        String plaintext = params.get("plaintext");
        if (checkNotEmpty(plaintext, responseCallback)) {
            String prik = params.get("prik");
            String uid = params.get("uid");
            String signResult;
            if (TextUtils.isEmpty(prik) && TextUtils.isEmpty(uid)) {
                signResult = SmCrypto.sign(plaintext);
            } else if (TextUtils.isEmpty(prik) && !TextUtils.isEmpty(uid)) {
                // Bouncy Castle's Strings.toByteArray keeps the low 8 bits of each char, so an
                // ASCII uid such as "1234" becomes the bytes 0x31 0x32 0x33 0x34.
                signResult = SmCrypto.sign(Strings.toByteArray(uid), plaintext);
            } else if (!TextUtils.isEmpty(prik) && TextUtils.isEmpty(uid)) {
                signResult = SmCrypto.sign(prik, plaintext);
            } else {
                signResult = SmCrypto.sign(prik, Strings.toByteArray(uid), plaintext);
            }
            // Unlike the encrypt and decrypt handlers, this one has no try block and no onFailure
            // branch; its only answer is onResponse.
            data = new JsonObject();
            data.addProperty("result", signResult);
            if (responseCallback != null) {
                responseCallback.onResponse(data);
            }
        }
    }

    /**
     * Both "sign" and "plaintext" must be non-empty, otherwise a parameter error is reported
     * before any key or uid is read.
     */
    private void verifySignSm2(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
        String plaintext = params.get("plaintext");
        String sign = params.get("sign");
        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(plaintext)) {
            reportParamError(responseCallback);
            return;
        }
        String pubk = params.get("pubk");
        String uid = params.get("uid");
        // The false default is always overwritten, because the four branches cover every
        // combination of empty and non-empty pubk and uid.
        boolean result = false;
        if (TextUtils.isEmpty(pubk) && TextUtils.isEmpty(uid)) {
            result = SmCrypto.verify(plaintext, sign);
        } else if (TextUtils.isEmpty(pubk) && !TextUtils.isEmpty(uid)) {
            result = SmCrypto.verify(Strings.toByteArray(uid), plaintext, sign);
        } else if (!TextUtils.isEmpty(pubk) && TextUtils.isEmpty(uid)) {
            result = SmCrypto.verify(pubk, plaintext, sign);
        } else {
            result = SmCrypto.verify(pubk, Strings.toByteArray(uid), plaintext, sign);
        }
        data = new JsonObject();
        // The boolean is sent as a string: a valid signature gives {"result":"1"} and an invalid
        // one gives {"result":"0"}.
        data.addProperty("result", result ? "1" : "0");
        if (responseCallback != null) {
            responseCallback.onResponse(data);
        }
    }

    /**
     * Needs no key and has no failure branch: any non-empty plaintext is hashed and the digest is
     * returned as the result.
     */
    private void encryptSm3(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
        String plaintext = params.get("plaintext");
        if (checkNotEmpty(plaintext, responseCallback)) {
            data = new JsonObject();
            data.addProperty("result", SmHash.hash(plaintext));
            if (responseCallback != null) {
                responseCallback.onResponse(data);
            }
        }
    }

    /**
     * The four branches amount to passing the key or "" and the iv or "". For example, key="k"
     * with no "iv" entry calls SmSymmetric.encrypt(plaintext, "k", ""), so SmSymmetric never
     * receives a null key or iv from here.
     */
    private void encryptSm4(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
        String plaintext = params.get("plaintext");
        if (checkNotEmpty(plaintext, responseCallback)) {
            String key = params.get("key");
            String iv = params.get("iv");
            String result = null;
            try {
                if (TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
                    result = SmSymmetric.encrypt(plaintext, "", "");
                } else if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
                    result = SmSymmetric.encrypt(plaintext, key, "");
                } else if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv)) {
                    result = SmSymmetric.encrypt(plaintext, "", iv);
                } else {
                    result = SmSymmetric.encrypt(plaintext, key, iv);
                }
            } catch (Exception e) {
                // A thrown exception leaves result null, and the finally block then reports the
                // encryption failure with code -1.
                e.printStackTrace();
            } finally {
                if (responseCallback != null) {
                    if (result != null) {
                        data = new JsonObject();
                        data.addProperty("result", result);
                        responseCallback.onResponse(data);
                    } else {
                        responseCallback.onFailure(-1, "加密失败", null);
                    }
                }
            }
        }
    }

    /**
     * Same key and iv normalisation as encryptSm4, applied to SmSymmetric.decrypt with the
     * required "ciphertext".
     */
    private void decryptSm4(Map<String, String> params, ResponseCallback<JsonObject> responseCallback) {
        String ciphertext = params.get("ciphertext");
        if (checkNotEmpty(ciphertext, responseCallback)) {
            String key = params.get("key");
            String iv = params.get("iv");
            String result = null;
            try {
                if (TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
                    result = SmSymmetric.decrypt(ciphertext, "", "");
                } else if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(iv)) {
                    result = SmSymmetric.decrypt(ciphertext, key, "");
                } else if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv)) {
                    result = SmSymmetric.decrypt(ciphertext, "", iv);
                } else {
                    result = SmSymmetric.decrypt(ciphertext, key, iv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (responseCallback != null) {
                    if (result != null) {
                        data = new JsonObject();
                        data.addProperty("result", result);
                        responseCallback.onResponse(data);
                    } else {
                        responseCallback.onFailure(-1, "解密失败", null);
                    }
                }
            }
        }
    }
}
