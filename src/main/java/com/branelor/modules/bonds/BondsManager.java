package com.branelor.modules.bonds;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.branelor.App;
import com.branelor.modules.bonds.model.CaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/** The bonds module's mode (OSA or Captira), its location rule and the cached Captira case info. */
public class BondsManager {

    private static final String SHARED_PREFERENCES_NAME = "BONDS_STATE";

    /** Case info older than this is fetched again. */
    private static final long CAPTIRA_INFO_MAX_AGE = 60 * 60 * 1000;

    private static CaseInfo captiraInfo = null;

    /** The bondsOsaMode setting: OSA when true, Captira otherwise. */
    public static boolean isOsaMode(Context context) {
        // The config must be loaded before it is read; this may run before the app has started it.
        App.ensureInitialized(context);
        // Absent or non-boolean reads as false, i.e. Captira.
        return App.appConfig.json.optBoolean("bondsOsaMode");
    }

    /** A check-in location must come from the device, not from a mock location app. */
    public static boolean isLocationValid(Context context, Location location) {
        return !location.isFromMockProvider();
    }

    /**
     * The cached case info, read from storage on first use and fetched from Captira when the
     * device is registered and the info is stale. Makes a request then: not for the main thread.
     */
    public static synchronized CaseInfo getCaptiraInfo(Context context) {
        if (captiraInfo == null) {
            captiraInfo = new CaseInfo();
            String json = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .getString("captiraInfo", null);
            if (json != null) {
                try {
                    // Unreadable stored info is dropped for an empty one, which then counts as
                    // never updated.
                    captiraInfo.loadJson(new JSONObject(json));
                } catch (JSONException e) {
                    Log.w("BondsManager", "Dropping unreadable case info: " + e);
                    captiraInfo = new CaseInfo();
                }
            }
        }
        Date updated = captiraInfo.getLastUpdateDate();
        CaptiraApiClient client = CaptiraApiClient.getInstance(context);
        // A null update date means never fetched. While unregistered, stale info is returned as it
        // is.
        if (client.isRegistered() && (updated == null || System.currentTimeMillis() - updated.getTime() > CAPTIRA_INFO_MAX_AGE)) {
            captiraInfo = client.fetchInfoModel();
            // Kept in storage so a new process starts from the last fetched info.
            saveCaptiraInfo(context);
        }
        return captiraInfo;
    }

    /**
     * Shares the lock with getCaptiraInfo, so the stored info never mixes with a fetch in
     * progress.
     */
    public static synchronized void saveCaptiraInfo(Context context) {
        try {
            context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .putString("captiraInfo", captiraInfo.toJson().toString()).apply();
        } catch (JSONException e) {
            Log.w("BondsManager", "Can't store case info: " + e);
        }
    }
}
