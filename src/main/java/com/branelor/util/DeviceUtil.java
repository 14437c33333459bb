/*
 * Builds a device fingerprint: the Android id, manufacturer and model are joined with '|', hashed
 * with SHA-256 and returned as lowercase hex. App's context must be ready before the first call.
 */
package com.branelor.util;

import android.os.Build;
import android.provider.Settings;

import com.branelor.App;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtil {
    /** A stable hex SHA-256 of this device's Android id, make and model. */
    public static String getDeviceHash() {
        // Read again on each call; a null id is joined in as the text "null".
        String androidId = Settings.Secure.getString(App.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, so the 32-byte digest gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
