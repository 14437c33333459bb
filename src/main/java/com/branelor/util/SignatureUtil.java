/*
 * Computes an HMAC-SHA256 signature of text under a text key and returns it as Base64. Any crypto
 * failure is rethrown as SignatureException carrying only the cause's message.
 */
package com.branelor.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {
    /** The Base64 (no line breaks) HMAC-SHA256 of the UTF-8 data under the UTF-8 key. */
    public static String sign(String data, String key) throws SignatureException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Key and data both go through UTF-8, so a verifier must encode them the same way to
            // get matching bytes.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new SignatureException("Failed to sign: " + e.getMessage());
        }
    }
}
