/*
 * Exercises the bonds backend clients and the CaseInfo model directly, without screens, against
 * the local server the base class starts. Tests register with the base class key, call the
 * check-in, heartbeat and unregister paths, and then read back through get() what the server
 * recorded. Client singletons and the cached case info are cleared by reflection, so the next use
 * is rebuilt from stored preferences. The CaseInfo test parses XML and round-trips JSON to show
 * which entries are dropped and which keys are required.
 */
package com.branelor.modules.bonds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.util.Base64;

import com.branelor.modules.bonds.background.BBAlarmReceiver;
import com.branelor.modules.bonds.model.BBLocation;
import com.branelor.modules.bonds.model.CaseInfo;
import com.branelor.stubs.server.AppServer;
import com.branelor.util.XmlUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BondsBackendTest extends BondsTestBase {

    /**
     * Builds a Date in the default time zone. The month is zero-based as in Calendar, so 0 is
     * January.
     */
    static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, including the seconds and milliseconds that getInstance
        // fills from the current time; without it equals against parsed dates would fail.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void caseInfoHasTheCheckInAndTheValidCourtsByDateAndIsReadBackFromStorage() throws Exception {
        // Registering the device fetches the case info, so the first read is served from memory.
        CaptiraApiClient.getInstance(context).registerDevice(KEY);
        assertCaseInfo(BondsManager.getCaptiraInfo(context));
        // With the server stopped and the static cache cleared, the second read can only come from
        // what was saved to storage.
        AppServer.stop();
        field(BondsManager.class, "captiraInfo").set(null, null);
        assertCaseInfo(BondsManager.getCaptiraInfo(context));
    }

    private static void assertCaseInfo(CaseInfo info) {
        assertEquals("CI-88412", info.getCheckIn().getId());
        assertEquals(date(2031, 0, 17, 0, 0), info.getCheckIn().getNextCheckInDate());
        assertEquals(2, info.getCourts().size());
        assertEquals("Municipal Court", info.getCourts().get(0).getName());
        assertEquals(date(2031, 1, 4, 9, 0), info.getCourts().get(0).getCourtDate());
        assertEquals("Harbour County Court", info.getCourts().get(1).getName());
        assertEquals(date(2031, 3, 8, 10, 30), info.getCourts().get(1).getCourtDate());
    }

    @Test
    public void checkInIsRecordedOnEitherBackendAndAForgedSignatureIsRefused() throws Exception {
        BBLocation location = new BBLocation(fix("network", 40.5, -74.25));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream(); // a photo as a camera takes it: kilobytes of JPEG
        // Seed 7 gives the same pixels, and so the same JPEG size checked below, on every run.
        Bitmap.createBitmap(new Random(7).ints(96 * 96).toArray(), 96, 96, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // NO_WRAP keeps the Base64 text free of line breaks.
        String photo = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        CaptiraApiClient.getInstance(context).registerDevice(KEY);
        assertTrue(CaptiraApiClient.getInstance(context).checkIn("CI-88412", location, photo));
        // The server records the location as "latitude, longitude" next to the check-in id.
        assertTrue(get("/captira/records").contains("\"scheduledCheckinId\":\"CI-88412\",\"location\":\"40.5, -74.25\""));
        OsaApi.getInstance(context).register("OSA-7731");
        // This backend takes a null check-in id and records it as an empty string. The recorded
        // photoBytes equals the JPEG's size, so the whole photo arrived.
        assertTrue(OsaApi.getInstance(context).checkIn(null, location, photo));
        assertTrue(get("/osa/checkins").contains("\"defendant\":\"Jordan Reyes\",\"checkInId\":\"\",\"location\":\"40.5, -74.25\","
                + "\"photoBytes\":" + jpeg.size() + "}"));

        // Overwrites the registration id inside the client's saved settings JSON; commit() writes
        // synchronously before the client is rebuilt.
        SharedPreferences state = context.getSharedPreferences("CAPTIRA_API_STATE", Context.MODE_PRIVATE);
        state.edit().putString("settings", new JSONObject(state.getString("settings", ""))
                .put("mRegistrationId", "forged").toString()).commit();
        // With the singleton cleared, the next getInstance loads the altered settings.
        resetClients();
        // The server answers 403 for the unknown registration, and the client throws
        // CaptiraApiException carrying that status.
        assertEquals(403, assertThrows(CaptiraApiException.class,
                () -> CaptiraApiClient.getInstance(context).checkIn("CI-88412", location, photo)).getStatusCode());
    }

    @Test
    public void heartbeatStoresTheCurrentLocationAndUnregisterClearsTheTopic() throws Exception {
        // Granted so the heartbeat can request a location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CaptiraApiClient client = CaptiraApiClient.getInstance(context);
        client.registerDevice(KEY);
        BBAlarmReceiver.startHeartbeat(context);
        // Fires the alarm that startHeartbeat scheduled, as AlarmManager would.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        idle();
        // The heartbeat stores this GPS fix; the accuracy of 8 from fix() is recorded as "8.0".
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix("gps", 51.5, -0.125));
        idle();
        assertTrue(get("/captira/records").contains("\"Location\":\"51.5, -0.125\",\"LocationAccuracy\":\"8.0\""));

        // Unregistering also removes the instant-location push topic from the server's device
        // list.
        client.unregister();
        assertFalse(client.isRegistered());
        assertFalse(get("/api/push/devices").contains("OSABB.instantLocation"));
    }

    @Test
    public void caseInfoDropsInvalidEntriesAndNeedsItsJsonKeys() throws Exception {
        // Only the first court has a parseable date; "soon" and "later" do not parse.
        CaseInfo info = CaseInfo.fromNode(XmlUtil.parse("<AllInfo><CheckIn><ScheduledCheckInId>7</ScheduledCheckInId>"
                + "<NextCheckInDate>soon</NextCheckInDate></CheckIn><Court><CourtDate>Mon, Jan 05, 2015</CourtDate>"
                + "<CourtName>A</CourtName></Court><Court><CourtDate>later</CourtDate><CourtName>B</CourtName></Court></AllInfo>"));
        // An unparseable next check-in date drops the whole check-in.
        assertNull(info.getCheckIn());
        assertEquals(1, info.getCourts().size());
        // A court date without a time of day comes out at 9:00 local time.
        assertEquals(date(2015, 0, 5, 9, 0), info.getCourts().get(0).getCourtDate());

        JSONObject json = info.toJson();
        // A missing check-in is left out of the JSON instead of being written as null.
        assertFalse(json.has("checkIn"));
        assertEquals(info.getLastUpdateDate(), new CaseInfo().loadJson(json).getLastUpdateDate());
        // Removing a court's "date" key makes loadJson throw JSONException, so that key is
        // required.
        json.getJSONArray("courts").getJSONObject(0).remove("date");
        assertThrows(JSONException.class, () -> new CaseInfo().loadJson(json));
    }
}
