package com.branelor.modules.bonds;

import android.content.Context;
import android.content.SharedPreferences;

import com.branelor.App;
import com.branelor.modules.bonds.model.BBLocation;
import com.branelor.util.DeviceUtil;
import com.branelor.util.StreamUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the OSA bail-bond backend's JSON API at the osaBaseUrl setting: registers this device
 * with a registration code and records check-ins.
 */
public class OsaApi {

    private static final String SHARED_PREFERENCES_NAME = "OSA_API_STATE";

    private static OsaApi instance = null;

    private final Context context;
    private final String baseUrl;
    private String deviceId;

    private OsaApi(Context context) {
        // The singleton lives for the process, so it holds the application context only.
        this.context = context.getApplicationContext();
        App.ensureInitialized(this.context);
        // The path is appended as it stands, so osaBaseUrl needs its trailing slash.
        this.baseUrl = App.appConfig.json.optString("osaBaseUrl");
        // Read once here; after that only register changes it.
        this.deviceId = prefs().getString("deviceId", null);
    }

    public static synchronized OsaApi getInstance(Context context) {
        if (instance == null) {
            instance = new OsaApi(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isRegistered() {
        return deviceId != null;
    }

    /** Binds the code to this device; the server's device id is kept for the check-ins. */
    public void register(String registrationCode) throws OsaApiException, IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("registrationCode", registrationCode);
        body.put("externalDeviceId", DeviceUtil.getDeviceHash());
        deviceId = request("devices", body).getString("deviceId");
        // Stored only after the server answered with a device id; a failure leaves the device
        // unregistered.
        prefs().edit().putString("deviceId", deviceId).apply();
    }

    /** A null checkInId records an unscheduled check-in; photo is a base64 JPEG. */
    public boolean checkIn(String checkInId, BBLocation location, String photo)
            throws OsaApiException, IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("deviceId", deviceId);
        // A null value leaves the key out of the body altogether.
        body.put("checkInId", checkInId);
        body.put("location", location.toJson());
        body.put("photo", photo);
        // A missing or non-boolean "success" reads as false.
        return request("checkins", body).optBoolean("success");
    }

    private JSONObject request(String path, JSONObject body) throws OsaApiException, IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            // Thirty seconds each for connecting and for reading.
            connection.setReadTimeout(30000 /* milliseconds */);
            connection.setConnectTimeout(30000 /* milliseconds */);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // Error statuses have their body in the error stream, which may be null.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // A missing body reads as an empty object; a body that isn't JSON throws
            // JSONException.
            JSONObject result = new JSONObject(in == null ? "{}" : StreamUtil.readString(in));
            if (status >= 400) {
                throw new OsaApiException(status, result);
            }
            return result;
        } finally {
            // Runs on every path, including thrown errors.
            connection.disconnect();
        }
    }
}
