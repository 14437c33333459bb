package com.branelor.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.branelor.App;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers this device's push topics with the app server.
 */
public class PushApi {

    private static final String PREFERENCES_NAME = "PUSH_API_STATE";

    /**
     * Sets the registration ids this device receives the topic for; an empty list clears the topic.
     * Returns whether the server took it.
     */
    public static boolean setDeviceTopics(Context context, String topic, ArrayList<String> registrationIds) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("appId", App.appId);
        params.put("topic", topic);
        // An empty list joins to an empty string, which clears the topic.
        params.put("registrationIds", TextUtils.join(",", registrationIds));
        try {
            // Any failure, network or server, is logged and reported as false; nothing is retried.
            ApiClient.getInstance().request("POST", "push/devices/" + getDeviceToken(context) + "/topics", params);
            return true;
        } catch (Exception e) {
            Log.w("PushApi", "Can't set topic " + topic + ": " + e);
            return false;
        }
    }

    /** The token the server knows this device by, made on first use. */
    private static String getDeviceToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Kept for as long as the app's data is kept, so the server sees the same device across
        // runs.
        String token = preferences.getString("deviceToken", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            // apply writes in the background; the token is already in memory for this request.
            preferences.edit().putString("deviceToken", token).apply();
        }
        return token;
    }
}
